/*
 * Stores the MIDlet in a static field; the first startApp builds the single MainCanvas and runs it
 * on its own thread, and later calls, such as a resume after pause, reuse it.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the program's canvas and starts its thread
 */
public final class FW extends MIDlet {
    public static FW fw;
    public static Displayable CD;

    public FW() {
        fw = this;
    }

    public void startApp() {
        // The null check keeps repeated startApp calls from starting a second canvas thread.
        if (MainCanvas.canvasInstance == null) {
            MainCanvas.canvasInstance = new MainCanvas();
            new Thread(MainCanvas.canvasInstance).start();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}

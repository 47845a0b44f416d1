/*
 * Sets up a full-screen GameCanvas that also acts as a CommandListener.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements CommandListener {
    public GameScreen() {
        // False leaves normal key events delivered to the canvas rather than suppressed.
        super(false);
        setFullScreenMode(true);
    }

    public final void commandAction(Command command, Displayable displayable) {
    }
}

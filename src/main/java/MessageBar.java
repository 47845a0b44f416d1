/*
 * Draws a two-layer progress bar, with an optional message strip above it, into MainCanvas's back
 * buffer, then asks Engine to repaint. All state is static: set barImage, progress and offsetY
 * (resetOffset gives 60) first, and a null barImage skips drawing.
 */
import javax.microedition.lcdui.Image;

public final class MessageBar
{
    /**
     * The top half is the empty track and the bottom half is the fill.
     */
    public static Image barImage;
    public static int progress;
    /**
     * Gap between the bar's bottom edge and Engine.getWidth().
     */
    public static int offsetY;

    public MessageBar() {
    }

    public static void resetOffset() {
        offsetY = 60;
    }

    public static void drawMessageBar(String message) {
        if(barImage == null) {
            return;
        }

        MainCanvas.backGraphics.setClip(Engine.getHeight() / 2 - barImage.getWidth() / 2, Engine.getWidth() - offsetY - barImage.getHeight() / 2, barImage.getWidth(), barImage.getHeight() / 2);
        MainCanvas.backGraphics.drawImage(barImage, Engine.getHeight() / 2, Engine.getWidth() - offsetY - barImage.getHeight() / 2, 17);
        MainCanvas.backGraphics.setClip(Engine.getHeight() / 2 - barImage.getWidth() / 2, Engine.getWidth() - offsetY - barImage.getHeight() / 2, barImage.getWidth() * progress / 200, barImage.getHeight() / 2);
        // Drawing one image height higher shows the bottom half inside the same clip.
        MainCanvas.backGraphics.drawImage(barImage, Engine.getHeight() / 2, Engine.getWidth() - offsetY - 2 * barImage.getHeight() / 2, 17);
        // The fill joins the a = width*progress/200 leftmost image columns with the image's last a
        // columns, so progress 100 fills the bar; width 100 at progress 50 shows 25 plus 25
        // pixels.
        MainCanvas.backGraphics.setClip(Engine.getHeight() / 2 - barImage.getWidth() / 2 + barImage.getWidth() * progress / 200, Engine.getWidth() - offsetY - barImage.getHeight() / 2, barImage.getWidth() * progress / 200, barImage.getHeight() / 2);
        MainCanvas.backGraphics.drawImage(barImage, Engine.getHeight() / 2 + barImage.getWidth() * progress / 200 - (barImage.getWidth() - barImage.getWidth() * progress / 200), Engine.getWidth() - offsetY - 2 * barImage.getHeight() / 2, 17);
        MainCanvas.backGraphics.setClip(0, 0, Engine.getHeight(), Engine.getWidth());

        // Empty or single-character messages draw no text.
        if(message.length() > 1) {
            MainCanvas.backGraphics.setColor(Palette.textColor);
            MainCanvas.backGraphics.fillRect(0, Engine.getWidth() - offsetY - barImage.getHeight() / 2 - 5 - TextView.getLineHeight(), Engine.getHeight(), TextView.getLineHeight());
            MainCanvas.backGraphics.setColor(Palette.backgroundColor);
            MainCanvas.backGraphics.drawString(message, Engine.getHeight() / 2, Engine.getWidth() - offsetY - barImage.getHeight() / 2 - 5, 33);
        }

        Engine.repaintScreen();
    }
}

/*
 * Full-screen GameCanvas through which everything reaches the display: code draws into the static
 * backBuffer through backGraphics, and paint copies it to the screen. run is the thread entry that
 * starts BookApp and exits when it returns or throws, while key callbacks record the last and the
 * currently held key in static fields.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class MainCanvas extends GameCanvas implements Runnable {
   public static Image backBuffer;
   public static MainCanvas canvasInstance;
   public static Graphics backGraphics;
   public static int lastKeyPressed;
   public static int heldKey;

   public MainCanvas() {
      super(false);
      // Full-screen mode is set before the size is read, so the buffer covers the whole display.
      this.setFullScreenMode(true);
      int width = this.getWidth();
      int height = this.getHeight();
      Engine.setViewSize(width, height);
      backBuffer = Image.createImage(width, height);
      backGraphics = backBuffer.getGraphics();
   }

   public void paint(Graphics g) {
      g.drawImage(backBuffer, 0, 0, 20);
   }

   public void run() {
      try {
         startGame();
      } catch (Exception e) {
         backGraphics.setClip(0, 0, Engine.getHeight(), Engine.getWidth());
         Engine.log(e.toString() + " " + e.getMessage());
         e.printStackTrace();
         StringStore.loadLanguage(21);
         Engine.exitApp();
      }

   }

   public void keyPressed(int key) {
      lastKeyPressed = key;
      heldKey = key;
   }

   public void keyReleased(int key) {
      heldKey = 0;
   }

   public static void startGame() throws Exception {
      heldKey = 0;
      lastKeyPressed = 0;
      new BookApp();
      BookApp.startApp();
      Engine.exitApp();
   }
}

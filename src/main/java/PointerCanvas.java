/*
 * Touch input is recorded into static fields, which game code polls through the getters.
 * createCanvas must run first. It builds the canvas, a back-buffer image of the canvas size with
 * its Graphics, and makes the canvas the current display. When ImageTransform.transform is
 * nonzero, the pointer callbacks rotate coordinates into the transformed frame.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class PointerCanvas extends MainCanvas {
   public static int touchX;
   public static int touchY;
   public static int dragX;
   public static int dragY;
   public static boolean touched = false;
   public static boolean pointerDown;

   public PointerCanvas() {
      this.hasPointerEvents();
      this.hasPointerMotionEvents();
   }

   public static void createCanvas() {
      MainCanvas.canvasInstance = new PointerCanvas();
      touchX = 0;
      touchY = 0;
      MainCanvas.backBuffer = Image.createImage(MainCanvas.canvasInstance.getWidth(), MainCanvas.canvasInstance.getHeight());
      MainCanvas.backGraphics = MainCanvas.backBuffer.getGraphics();
      FW.CD = MainCanvas.canvasInstance;
      Display.getDisplay(FW.fw).setCurrent(MainCanvas.canvasInstance);
   }

   public final void pointerPressed(int x, int y) {
      if(ImageTransform.transform == 0) {
         touchX = x;
         touchY = y;
      } else {
         // Swaps the axes for a rotated screen. With Engine.getWidth() of 240, a press at (10, 50)
         // stores touchX 50 and touchY 230.
         touchX = y;
         touchY = Engine.getWidth() - x;
      }

      pointerDown = true;
      // touched latches true on the first press and nothing here ever resets it.
      if(!touched) {
         touched = true;
      }

   }

   public final void pointerReleased(int x, int y) {
      // Only the down flag is cleared, so getTouchX and getTouchY keep returning the last press
      // position.
      pointerDown = false;
   }

   public final void pointerDragged(int x, int y) {
      if(ImageTransform.transform == 0) {
         dragX = x;
         dragY = y;
      } else {
         dragX = y;
         dragY = Engine.getWidth() - x;
      }

   }

   public static boolean isPointerDown() {
      return pointerDown;
   }

   public static int getTouchX() {
      return touchX;
   }

   public static int getTouchY() {
      return touchY;
   }

   public static int getDragX() {
      return dragX;
   }

   public static int getDragY() {
      return dragY;
   }
}

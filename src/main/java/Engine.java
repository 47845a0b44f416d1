/*
 * Central static state and helpers for the reader: screen extents that follow
 * ImageTransform.transform, interface strings from StringStore table 0, fonts on
 * MainCanvas.backGraphics, repaint routing, ARGB image scaling, input reset and shutdown.
 * MainCanvas's constructor must call setViewSize before the extent getters mean anything.
 * loadResources must run before code that reads aticImage, such as KeyMap's touch tests and
 * TextFormatter's padding, or that code dereferences null.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Engine {
   public static int fontSmallSize;
   /**
    * Line height of the reading font applied by loadFonts; TextFormatter divides by it, so it must
    * be nonzero before formatting starts.
    */
   public static int fontHeight;
   public static int viewHeight;
   public static int viewWidth;
   public static String textMenu;
   public static String textSelect;
   public static String textBack;
   public static String textReturn;
   public static String textNextChapter;
   public static String textClose;
   public static String textContents;
   public static String textAnnotation;
   public static String textRead;
   public static String textContinue;
   public static String textDelete;
   public static String textMyBooks;
   public static String textError;
   public static String textCancel;
   public static String textOnlineLibrary;
   public static String textConnecting;
   public static String textPleaseWait;
   public static String textDownloading;
   public static String textCancelHint;
   public static String textInfo;
   public static String textOk;
   public static String textPay;
   public static String textDecline;
   public static String langText28;
   public static boolean barsHidden;
   public static Image roofImage;
   public static Image aticImage;

   public static void log(String s) {
      if (RecordStorage.settingEnabled) {
         System.out.println(s);
      }
   }

   // Extents swap when the screen is rotated.
   public static int getWidth() {
      // Callers use getWidth as the vertical extent and getHeight as the horizontal one: KeyMap
      // tests touch Y against getWidth, and MainCanvas clips to getHeight by getWidth.
      return (ImageTransform.transform == 0 | ImageTransform.transform == 3) ? viewHeight : viewWidth;
   }

   public static int getHeight() {
      return (ImageTransform.transform == 0 | ImageTransform.transform == 3) ? viewWidth : viewHeight;
   }

   public static void setViewSize(int width, int height) {
      viewWidth = width;
      viewHeight = height;
   }

   public static void resetInput(boolean clearTouch) {
      MainCanvas.heldKey = 0;
      MainCanvas.lastKeyPressed = 0;
      ListMenu.iIndex = -1;
      if (clearTouch) {
         // Polls every 50 ms until the pointer is lifted, so the touch that caused the reset
         // cannot register again; it does not return while a finger stays down.
         while (PointerCanvas.isPointerDown()) {
            sleepMs(50);
         }

         ListMenu.lastiIndex = -2;
      }

   }

   public static void collectGarbage() {
      System.gc();
   }

   public static void sleepMs(int ms) {
      try {
         Thread.sleep((long)ms);
      } catch (InterruptedException e) {
      }

   }

   public static void exitApp() {
      // notifyDestroyed does not itself call destroyApp, so cleanup runs first with unconditional
      // true.
      FW.fw.destroyApp(true);
      FW.fw.notifyDestroyed();
   }

   public static void loadResources() {
      if (roofImage == null) {
         roofImage = ResourceLoader.loadImage("roof.png");
      }

      if (aticImage == null) {
         aticImage = ResourceLoader.loadImage("atic.png");
      }

      // Each line height is read right after its font is applied, so fontSmallSize and fontHeight
      // can differ.
      selectFont(false);
      fontSmallSize = TextView.getLineHeight();
      loadFonts();
      fontHeight = TextView.getLineHeight();
      StringStore.loadLanguage(0);
      // Entries 3, 5, 11, 18 and 19 are read but not kept.
      textMenu = StringStore.stringAt(0);
      textSelect = StringStore.stringAt(1);
      textBack = StringStore.stringAt(2);
      StringStore.stringAt(3);
      textReturn = StringStore.stringAt(4);
      StringStore.stringAt(5);
      textNextChapter = StringStore.stringAt(6);
      textClose = StringStore.stringAt(7);
      textAnnotation = StringStore.stringAt(8);
      textContents = StringStore.stringAt(9);
      textRead = StringStore.stringAt(10);
      StringStore.stringAt(11);
      textContinue = StringStore.stringAt(12);
      textDelete = StringStore.stringAt(13);
      textMyBooks = StringStore.stringAt(14);
      textError = StringStore.stringAt(15);
      textCancel = StringStore.stringAt(16);
      textOnlineLibrary = StringStore.stringAt(17);
      StringStore.stringAt(18);
      StringStore.stringAt(19);
      textConnecting = StringStore.stringAt(20);
      textPleaseWait = StringStore.stringAt(21);
      textDownloading = StringStore.stringAt(22);
      textCancelHint = StringStore.stringAt(23);
      textInfo = StringStore.stringAt(24);
      textOk = StringStore.stringAt(25);
      textPay = StringStore.stringAt(26);
      textDecline = StringStore.stringAt(27);
      langText28 = StringStore.stringAt(28);
      barsHidden = false;
   }

   public static void repaintScreen() {
      // With no transform the canvas paints the back buffer directly, and serviceRepaints blocks
      // until that paint completes; any other transform hands the work to ImageTransform.
      if (ImageTransform.transform == 0) {
         MainCanvas.canvasInstance.repaint();
         MainCanvas.canvasInstance.serviceRepaints();
      } else {
         ImageTransform.applyTransform();
      }

   }

   public static void repaintRegion(int x, int y, int width, int height) {
      if (ImageTransform.transform == 0) {
         MainCanvas.canvasInstance.repaint(x, y, width, height);
         MainCanvas.canvasInstance.serviceRepaints();
      } else {
         ImageTransform.applyTransformRegion(x, y, width, height);
      }

   }

   // Nearest-neighbour scaling of an ARGB pixel buffer.
   private static int[] scaleBuffer(int[] src, int srcWidth, int srcHeight, int outWidth, int outHeight) {
      int[] dst = new int[outWidth * outHeight];

      for(int y = 0; y < outHeight; ++y) {
         // Picks the nearest row by integer division: shrinking 4 rows to 2 maps y 0,1 to source
         // rows 0,2, and enlarging 2 to 4 maps y 0..3 to rows 0,0,1,1.
         int srcY = y * srcHeight / outHeight;

         for(int x = 0; x < outWidth; ++x) {
            int srcX = x * srcWidth / outWidth;
            dst[y * outWidth + x] = src[srcY * srcWidth + srcX];
         }
      }

      return dst;
   }

   public static Image scaleImage(Image image, int width, int height) {
      int[] pixels = new int[image.getWidth() * image.getHeight()];
      image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
      int[] scaled = scaleBuffer(pixels, image.getWidth(), image.getHeight(), width, height);
      return Image.createRGBImage(scaled, width, height, true);
   }

   public static void setFont(int size, int style) {
      // Face 64 is Font.FACE_PROPORTIONAL; Font.getFont throws IllegalArgumentException for an
      // invalid size or style, which loadFonts catches.
      MainCanvas.backGraphics.setFont(Font.getFont(64, style, size));
   }

   public static void selectFont(boolean bold) {
      Font f = Font.getFont(64, bold?1:0, 0);
      MainCanvas.backGraphics.setFont(f);
      // With barHeight 24 and a 16-pixel medium font, 26 >= 24, so size 8 (small) is used instead.
      if (f.getHeight() + 10 >= HudRenderer.barHeight) {
         f = Font.getFont(64, bold?1:0, 8);
         MainCanvas.backGraphics.setFont(f);
      }

   }

   public static void loadFonts() {
      try {
         // settings[5] gives the size and settings[4] the style; any exception, including a stored
         // value that Font.getFont rejects, falls back to small plain text.
         setFont(TextUtil.parseIntOrZero(RecordStorage.settings[5]), TextUtil.parseIntOrZero(RecordStorage.settings[4]));
      } catch (Exception e) {
         log("FONTS NOT LOADED");
         setFont(8, 0);
      }

   }
}

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Engine {
   public static int fontSmallSize;
   public static int fontHeight;
   public static int viewHeight;
   public static int viewWidth;
   public static String textQuit;
   public static String textTitle;
   public static String textOptions;
   public static String textHelp;
   public static String textCredits;
   public static String textAbout;
   public static String textChapters;
   public static String textPause;
   public static String textBack;
   public static String textLevel;
   public static String textNext;
   public static String textScore;
   public static String textError;
   public static String textPlay;
   public static String textSound;
   public static String textMusic;
   public static String textExit;
   public static String textCancel;
   public static String textYes;
   public static String textConfirm;
   public static String textHint;
   public static String textNo;
   public static String textLoading;
   public static String langText28;
   public static boolean needsReload;
   public static Image roofImage;
   public static Image aticImage;

   public static void log(String s) {
      if (RecordStorage.settingEnabled) {
         System.out.println(s);
      }
   }

   // Extents swap when the screen is rotated.
   public static int getWidth() {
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

      selectFont(false);
      fontSmallSize = TextView.getLineHeight();
      loadFonts();
      fontHeight = TextView.getLineHeight();
      StringStore.loadLanguage(0);
      // Entries 3, 5, 11, 18 and 19 are read but not kept.
      textQuit = StringStore.stringAt(0);
      textTitle = StringStore.stringAt(1);
      textOptions = StringStore.stringAt(2);
      StringStore.stringAt(3);
      textHelp = StringStore.stringAt(4);
      StringStore.stringAt(5);
      textCredits = StringStore.stringAt(6);
      textAbout = StringStore.stringAt(7);
      textPause = StringStore.stringAt(8);
      textChapters = StringStore.stringAt(9);
      textBack = StringStore.stringAt(10);
      StringStore.stringAt(11);
      textLevel = StringStore.stringAt(12);
      textNext = StringStore.stringAt(13);
      textScore = StringStore.stringAt(14);
      textError = StringStore.stringAt(15);
      textPlay = StringStore.stringAt(16);
      textSound = StringStore.stringAt(17);
      StringStore.stringAt(18);
      StringStore.stringAt(19);
      textMusic = StringStore.stringAt(20);
      textExit = StringStore.stringAt(21);
      textCancel = StringStore.stringAt(22);
      textYes = StringStore.stringAt(23);
      textConfirm = StringStore.stringAt(24);
      textHint = StringStore.stringAt(25);
      textNo = StringStore.stringAt(26);
      textLoading = StringStore.stringAt(27);
      langText28 = StringStore.stringAt(28);
      needsReload = false;
   }

   public static void repaintScreen() {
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
      MainCanvas.backGraphics.setFont(Font.getFont(64, style, size));
   }

   public static void selectFont(boolean bold) {
      Font f = Font.getFont(64, bold?1:0, 0);
      MainCanvas.backGraphics.setFont(f);
      if (f.getHeight() + 10 >= HudRenderer.counter) {
         f = Font.getFont(64, bold?1:0, 8);
         MainCanvas.backGraphics.setFont(f);
      }

   }

   public static void loadFonts() {
      try {
         setFont(TextUtil.parseIntOrZero(RecordStorage.settings[5]), TextUtil.parseIntOrZero(RecordStorage.settings[4]));
      } catch (Exception e) {
         log("FONTS NOT LOADED");
         setFont(8, 0);
      }

   }
}

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Engine {
   public static int defaultFontHeight;
   public static int fontHeight;
   public static int viewHeight;
   public static int viewWidth;
   public static String langText0;
   public static String langText1;
   public static String langText2;
   public static String langText4;
   public static String langText6;
   public static String langText7;
   public static String langText9;
   public static String langText8;
   public static String langText10;
   public static String langText12;
   public static String langText13;
   public static String langText14;
   public static String langText15;
   public static String langText16;
   public static String langText17;
   public static String langText20;
   public static String langText21;
   public static String langText22;
   public static String langText23;
   public static String langText24;
   public static String langText25;
   public static String langText26;
   public static String langText27;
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
      ListMenu.selectedIndex = -1;
      if (clearTouch) {
         while (PointerCanvas.isPointerDown()) {
            sleepMs(50);
         }

         ListMenu.previousIndex = -2;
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
      defaultFontHeight = TextView.getLineHeight();
      loadFonts();
      fontHeight = TextView.getLineHeight();
      StringStore.loadLanguage(0);
      // Entries 3, 5, 11, 18 and 19 are read but not kept.
      langText0 = StringStore.stringAt(0);
      langText1 = StringStore.stringAt(1);
      langText2 = StringStore.stringAt(2);
      StringStore.stringAt(3);
      langText4 = StringStore.stringAt(4);
      StringStore.stringAt(5);
      langText6 = StringStore.stringAt(6);
      langText7 = StringStore.stringAt(7);
      langText8 = StringStore.stringAt(8);
      langText9 = StringStore.stringAt(9);
      langText10 = StringStore.stringAt(10);
      StringStore.stringAt(11);
      langText12 = StringStore.stringAt(12);
      langText13 = StringStore.stringAt(13);
      langText14 = StringStore.stringAt(14);
      langText15 = StringStore.stringAt(15);
      langText16 = StringStore.stringAt(16);
      langText17 = StringStore.stringAt(17);
      StringStore.stringAt(18);
      StringStore.stringAt(19);
      langText20 = StringStore.stringAt(20);
      langText21 = StringStore.stringAt(21);
      langText22 = StringStore.stringAt(22);
      langText23 = StringStore.stringAt(23);
      langText24 = StringStore.stringAt(24);
      langText25 = StringStore.stringAt(25);
      langText26 = StringStore.stringAt(26);
      langText27 = StringStore.stringAt(27);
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

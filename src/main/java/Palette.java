/**
 * Holds the program's colour scheme in public static fields that any code can read or overwrite at
 * any time. Most fields are packed RGB integers. The border, frame and shade fields are separate
 * 0–255 red, green and blue values. A twelve-entry swatch table is built only on request, so it
 * stays null until initSwatches runs.
 */
public final class Palette {
   public static int textColor = 16777215;
   public static int backgroundColor = 0;
   public static int titleTextColor = 16777215;
   public static int selectedTextColor = 16777215;
   public static int selectionColor = 16754176;
   public static int titleBackgroundColor = 0;
   public static int panelColor = 15132390;
   public static int borderRed = 204;
   public static int borderGreen = 204;
   public static int borderBlue = 204;
   public static int frameRed = 204;
   public static int frameGreen = 204;
   public static int frameBlue = 204;
   public static int gradientDarkColor = 14079702;
   public static int gradientLightColor = 15724527;
   public static int labelColor = 5592405;
   public static int labelAccentColor = 10027008;
   public static int hintColor = 5592405;
   public static int hintAccentColor = 10027008;
   public static int menuColor = 15132390;
   public static int menuSelectionColor = 16754176;
   public static int menuTextColor = 16777215;
   public static int menuSelectedTextColor = 16777215;
   public static int menuBorderColor = 0;
   public static int disabledColor = 10066329;
   /**
    * These two values are negative, so unlike the other packed colours their top byte is set.
    */
   public static int opaqueWhite = -1;
   public static int lightGrayArgb = -3618616;
   public static int scrollBarColor = 10066329;
   /**
    * The shade fields come in start and end triples, with a second alternate start/end set beside
    * the first.
    */
   public static int shadeStartRed = 200;
   public static int shadeStartGreen = 200;
   public static int shadeStartBlue = 200;
   public static int shadeAltStartRed = 200;
   public static int shadeAltStartGreen = 200;
   public static int shadeAltStartBlue = 200;
   public static int shadeEndRed = 255;
   public static int shadeEndGreen = 255;
   public static int shadeEndBlue = 255;
   public static int shadeAltEndRed = 255;
   public static int shadeAltEndGreen = 255;
   public static int shadeAltEndBlue = 255;
   public static int darkGray = 3158064;
   public static int midGray = 8355711;
   public static int silver = 12698049;
   /**
    * Stays null until initSwatches is called. Reading an entry before then throws a
    * NullPointerException.
    */
   public static ColorStyle[] swatches;

   /**
    * Each call builds a fresh array of twelve ColorStyle objects, replacing any earlier table.
    * Each entry gets two packed colour integers.
    */
   public static void initSwatches() {
      swatches = new ColorStyle[12];
      swatches[0] = new ColorStyle(16777215, 0);
      swatches[1] = new ColorStyle(0, 16777215);
      swatches[2] = new ColorStyle(13056, 65280);
      swatches[3] = new ColorStyle(15582348, 6513531);
      swatches[4] = new ColorStyle(13682874, 2097152);
      swatches[5] = new ColorStyle(1835008, 15789258);
      swatches[6] = new ColorStyle(25855, 16777215);
      swatches[7] = new ColorStyle(0, 10066329);
      swatches[8] = new ColorStyle(0, 16766720);
      swatches[9] = new ColorStyle(0, 5294200);
      swatches[10] = new ColorStyle(16763867, 8388608);
      swatches[11] = new ColorStyle(11393254, 533863);
   }

}

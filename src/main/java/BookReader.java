/*
 * Runs a full-screen text reader and a paged list menu on a shared off-screen graphics buffer.
 * Both screens use a tiled top bar showing a title and a bottom bar showing two soft-key labels
 * and an optional clock. showBook lays out the text through TextView, draws it once, then polls
 * keys and the pointer in a loop that scrolls, changes colours, slides the bars in or out and
 * saves the scroll position. showChoice sets up ListMenu, and drawMenu paints a page-number strip
 * above it. All state is static, so title, labels, bar visibility and colour index are shared by
 * both screens and by animateScroll. Engine.getHeight() serves as the horizontal extent and
 * Engine.getWidth() as the vertical one throughout.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BookReader {
  public static String title, leftLabel, rightLabel, content;
  /**
   * Set only in initPage; animateScroll waits 3 s from this time before moving the title.
   */
  private static long startTime;
  /**
   * Horizontal shift of the title in pixels, subtracted from its x position; it may go negative
   * after wrapping.
   */
  private static int scrollOffset = 0;
  /**
   * Scroll step in pixels used by the up and down keys.
   */
  private static int pageHeight;
  /**
   * While set, page redraws leave out the scroll bar.
   */
  private static boolean skipDraw;
  /**
   * Mirrors !Engine.barsHidden inside the reader and chooses which slide the action key runs.
   */
  private static boolean barsShown = false;
  public static int labelOffset;
  public static int textHeight;
  public static int colorIndex;
  public static boolean formatting;
  public static boolean singlePage;
  public static int charOffset;
  /**
   * Text of this length or longer is treated as large: only this many leading characters are
   * wrapped, and a TextFormatter thread is started.
   */
  public static int maxTextLength = 2048;

  static {
    labelOffset = 0;
    colorIndex = 0;
    formatting = false;
    singlePage = true;
    charOffset = 0;
  }

  /**
   * Paints the whole buffer in the current colour, so callers set the colour first.
   */
  public static void fillBackground() {
    MainCanvas.backGraphics.fillRect(0, 0, Engine.getHeight(), Engine.getWidth());
  }

  /**
   * The bar image is tiled across the screen only when one copy is narrower than it. The title is
   * shifted left by scrollOffset, centred vertically in the bar using the small font size, and
   * raised by labelOffset.
   */
  public static void drawTopBar() {
    if (Engine.getHeight() <= Engine.roofImage.getWidth()) {
      MainCanvas.backGraphics.drawImage(Engine.roofImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    } else {
      for (int x = 0; x < Engine.getHeight(); x += Engine.roofImage.getWidth()) {
        MainCanvas.backGraphics.drawImage(Engine.roofImage, x, 0, Graphics.TOP | Graphics.LEFT);
      }
    }
    MainCanvas.backGraphics.setColor(Palette.titleTextColor);
    Engine.selectFont(true);
    MainCanvas.backGraphics.drawString(
        title, 2 - scrollOffset,
        (Engine.roofImage.getHeight() - Engine.fontSmallSize) / 2 - labelOffset,
        Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Uses the same tiling as the top bar, anchored at the bottom edge. Each label sits 5 px in from
   * its side and is centred on the bar's middle line.
   */
  public static void drawBottomBar() {
    if (Engine.getHeight() <= Engine.aticImage.getWidth()) {
      MainCanvas.backGraphics.drawImage(Engine.aticImage, 0, Engine.getWidth(), Graphics.BOTTOM | Graphics.LEFT);
    } else {
      for (int x = 0; x < Engine.getHeight(); x += Engine.aticImage.getWidth()) {
        MainCanvas.backGraphics.drawImage(Engine.aticImage, x, Engine.getWidth(), Graphics.BOTTOM | Graphics.LEFT);
      }
    }
    Engine.selectFont(true);
    HudRenderer.drawOutlinedText(
        leftLabel, 5, Engine.getWidth() - Engine.aticImage.getHeight() / 2 - Engine.fontSmallSize / 2 - labelOffset,
        Graphics.TOP | Graphics.LEFT, Palette.menuTextColor);
    HudRenderer.drawOutlinedText(
        rightLabel, Engine.getHeight() - 5,
        Engine.getWidth() - Engine.aticImage.getHeight() / 2 - Engine.fontSmallSize / 2 - labelOffset,
        Graphics.TOP | Graphics.RIGHT, Palette.menuTextColor);
    // A setting string starting with "1" turns on a clock centred horizontally in the bottom bar.
    if (RecordStorage.settings[1].startsWith("1"))
      MainCanvas.backGraphics.drawString(
          HudRenderer.formatTime(), Engine.getHeight() / 2 - TextView.measureWidth(HudRenderer.formatTime()) / 2,
          Engine.getWidth() - Engine.aticImage.getHeight() / 2 - Engine.fontSmallSize / 2 - labelOffset,
          Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Marquee step for titles wider than the screen, run only 3 s after initPage and only while the
   * bars show. Each call moves the title 2 px left; once the offset passes the title width plus
   * 10, it wraps to minus the width. For a 100 px title the offset climbs 0, 2 … 110, then 112
   * becomes -100 and the text restarts at x 102. Only the top bar strip is repainted.
   */
  public static void animateScroll() {
    if (System.currentTimeMillis() - startTime > 3000) {
      if (!Engine.barsHidden && TextView.measureWidth(title) + 5 > Engine.getHeight()) {
        scrollOffset = scrollOffset + 2;
        if (scrollOffset > TextView.measureWidth(title) + 10) scrollOffset = -TextView.measureWidth(title);
        // One bar image is drawn first to cover the title at its old position before drawTopBar
        // paints it at the new one.
        MainCanvas.backGraphics.drawImage(Engine.roofImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawTopBar();
        Engine.repaintRegion(0, 0, Engine.getHeight(), Engine.roofImage.getHeight());
        Engine.collectGarbage();
      }
    }
  }

  /**
   * Resets the marquee timer and offset, clears any pending key, fills the background and draws
   * the bars unless they are hidden. The bottom image goes down without labels, which callers add
   * later with drawBottomBar.
   */
  private static void initPage() {
    startTime = System.currentTimeMillis();
    scrollOffset = 0;
    pageHeight = 8;
    if (pageHeight == 0) pageHeight = Engine.fontHeight;
    MainCanvas.lastKeyPressed = 0;
    skipDraw = false;
    fillBackground();
    HudRenderer.barHeight = Engine.roofImage.getHeight();
    if (!Engine.barsHidden)
      MainCanvas.backGraphics.drawImage(Engine.roofImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    if (!Engine.barsHidden) drawTopBar();
    if (!Engine.barsHidden)
      MainCanvas.backGraphics.drawImage(Engine.aticImage, 0, Engine.getWidth(), Graphics.BOTTOM | Graphics.LEFT);
    MainCanvas.backGraphics.setColor(0);
  }

  /**
   * Hides the bars with an animation. Each frame redraws the page text and scroll bar, then draws
   * the top bar m px higher and the bottom bar m px lower, their text moving with them. m steps by
   * 10 while below the bottom image height plus 10, so a 20 px image gives frames at 0, 10 and 20.
   * Afterwards both flags mark the bars hidden and the scroll bar is drawn once more over the
   * cleared area.
   */
  private static void slideUp() {
    for (int m = 0; m < Engine.aticImage.getHeight() + 10; m = m + 10) {
      MainCanvas.backGraphics.setColor(Palette.swatches[colorIndex].background);
      fillBackground();
      MainCanvas.backGraphics.setColor(Palette.swatches[colorIndex].foreground);
      Engine.loadFonts();
      TextView.drawLines(true);
      if (!skipDraw) ScrollBar.drawScrollBar(textHeight, TextView.getScrollOffset(), Engine.getWidth());
      if (Engine.getHeight() <= Engine.roofImage.getWidth()) {
        MainCanvas.backGraphics.drawImage(Engine.roofImage, 0, -m, Graphics.TOP | Graphics.LEFT);
      } else {
        for (int x = 0; x < Engine.getHeight(); x += Engine.roofImage.getWidth()) {
          MainCanvas.backGraphics.drawImage(Engine.roofImage, x, -m, Graphics.TOP | Graphics.LEFT);
        }
      }
      if (Engine.getHeight() <= Engine.aticImage.getWidth()) {
        MainCanvas.backGraphics.drawImage(
            Engine.aticImage, 0, Engine.getWidth() - Engine.aticImage.getHeight() + m, Graphics.TOP
                | Graphics.LEFT);
      } else {
        for (int x = 0; x < Engine.getHeight(); x += Engine.aticImage.getWidth()) {
          MainCanvas.backGraphics.drawImage(
              Engine.aticImage, x, Engine.getWidth() - Engine.aticImage.getHeight() + m, Graphics.TOP
                  | Graphics.LEFT);
        }
      }
      MainCanvas.backGraphics.setColor(Palette.titleTextColor);
      Engine.selectFont(true);
      MainCanvas.backGraphics.drawString(
          title, 2 - scrollOffset,
          (Engine.roofImage.getHeight() - Engine.fontSmallSize) / 2 - labelOffset - m,
          Graphics.TOP | Graphics.LEFT);
      Engine.selectFont(true);
      HudRenderer.drawOutlinedText(
          leftLabel, 5,
          Engine.getWidth() - Engine.aticImage.getHeight() / 2 - Engine.fontSmallSize / 2 - labelOffset
              + m,
          Graphics.TOP | Graphics.LEFT, Palette.menuTextColor);
      HudRenderer.drawOutlinedText(
          rightLabel, Engine.getHeight() - 5,
          Engine.getWidth() - Engine.aticImage.getHeight() / 2 - Engine.fontSmallSize / 2 - labelOffset
              + m,
          Graphics.TOP | Graphics.RIGHT, Palette.menuTextColor);
      if (RecordStorage.settings[1].startsWith("1")) {
        MainCanvas.backGraphics.drawString(
            HudRenderer.formatTime(),
            Engine.getHeight() / 2 - TextView.measureWidth(HudRenderer.formatTime()) / 2,
            Engine.getWidth() - Engine.aticImage.getHeight() / 2 - Engine.fontSmallSize / 2
                - labelOffset + m, Graphics.TOP | Graphics.LEFT);
      }
      // The 10 ms pause between frames sets the speed of the animation.
      Engine.sleepMs(10);
      Engine.repaintScreen();
    }
    barsShown = false;
    Engine.barsHidden = true;
    ScrollBar.drawScrollBar(textHeight, TextView.getScrollOffset(), Engine.getWidth());
  }

  /**
   * Shows the bars again by drawing them over the current page, starting above and below the
   * screen and moving 5 px per frame. Both bars use the bottom image height as the loop bound. The
   * closing drawTopBar and drawBottomBar then place them at their final positions, and the flags
   * mark the bars visible.
   */
  private static void slideDown() {
    for (int m = 0; m < Engine.aticImage.getHeight(); m = m + 5) {
      if (Engine.getHeight() <= Engine.roofImage.getWidth()) {
        MainCanvas.backGraphics.drawImage(
            Engine.roofImage, 0, m - Engine.roofImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      } else {
        for (int x = 0; x < Engine.getHeight(); x = x + Engine.roofImage.getWidth()) {
          MainCanvas.backGraphics.drawImage(
              Engine.roofImage, x, m - Engine.roofImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
      }
      if (Engine.getHeight() <= Engine.aticImage.getWidth()) {
        MainCanvas.backGraphics.drawImage(
            Engine.aticImage, 0, Engine.getWidth() - m, Graphics.TOP | Graphics.LEFT);
      } else {
        for (int x = 0; x < Engine.getHeight(); x = x + Engine.aticImage.getWidth()) {
          MainCanvas.backGraphics.drawImage(
              Engine.aticImage, x, Engine.getWidth() - m, Graphics.TOP | Graphics.LEFT);
        }
      }
      MainCanvas.backGraphics.setColor(Palette.titleTextColor);
      Engine.selectFont(true);
      MainCanvas.backGraphics.drawString(
          title, 2 - scrollOffset,
          (Engine.roofImage.getHeight() - Engine.fontSmallSize) / 2 - labelOffset + m
              - Engine.roofImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      Engine.selectFont(true);
      HudRenderer.drawOutlinedText(
          leftLabel, 5,
          Engine.getWidth() - Engine.aticImage.getHeight() / 2 - Engine.fontSmallSize / 2 - labelOffset
              - m + Engine.aticImage.getHeight(), Graphics.TOP | Graphics.LEFT,
          Palette.menuTextColor);
      HudRenderer.drawOutlinedText(
          rightLabel, Engine.getHeight() - 5,
          Engine.getWidth() - Engine.aticImage.getHeight() / 2 - Engine.fontSmallSize / 2 - labelOffset
              - m + Engine.aticImage.getHeight(), Graphics.TOP | Graphics.RIGHT,
          Palette.menuTextColor);
      if (RecordStorage.settings[1].startsWith("1")) {
        MainCanvas.backGraphics.drawString(
            HudRenderer.formatTime(),
            Engine.getHeight() / 2 - TextView.measureWidth(HudRenderer.formatTime()) / 2,
            Engine.getWidth() - Engine.aticImage.getHeight() / 2 - Engine.fontSmallSize / 2
                - labelOffset - m + Engine.aticImage.getHeight(),
            Graphics.TOP | Graphics.LEFT);
      }
      Engine.sleepMs(10);
      Engine.repaintScreen();
    }
    drawTopBar();
    drawBottomBar();
    Engine.repaintScreen();
    barsShown = true;
    Engine.barsHidden = false;
  }

  /**
   * Repaints the text after a scroll or colour change; totalHeight is passed to the scroll bar as
   * the content height. While formatting is set and the bars show, drawing is clipped to the band
   * between them and the bars are not redrawn. Otherwise the bars are painted on top of the text.
   * The clip is reset to the full screen before returning, so later drawing is not cut off.
   */
  private static void redrawPage(int totalHeight) {
    MainCanvas.backGraphics.setColor(Palette.swatches[colorIndex].background);
    if (formatting & !Engine.barsHidden) {
      MainCanvas.backGraphics.setClip(
          0, Engine.roofImage.getHeight(), Engine.getHeight(),
          Engine.getWidth() - Engine.aticImage.getHeight()
              - Engine.roofImage.getHeight());
    }
    fillBackground();
    MainCanvas.backGraphics.setColor(Palette.swatches[colorIndex].foreground);
    Engine.loadFonts();
    TextView.drawLines(true);
    if (!skipDraw) ScrollBar.drawScrollBar(totalHeight, TextView.getScrollOffset(), Engine.getWidth());
    if (!Engine.barsHidden && !formatting) {
      Engine.selectFont(true);
      MainCanvas.backGraphics.setColor(Palette.menuTextColor);
      drawTopBar();
      drawBottomBar();
    }
    Engine.repaintScreen();
    MainCanvas.backGraphics.setClip(0, 0, Engine.getHeight(), Engine.getWidth());
    Engine.collectGarbage();
  }

  /**
   * Paints a ListMenu screen. With zero or one page, the list fills the space between the bars.
   * Otherwise a strip of page-number buttons sits under the top bar, and the list starts below the
   * strip, narrowed by the scroll bar width. The pager position, size and button count are stored
   * in ListMenu fields.
   */
  private static void drawMenu(int selectedOption, int totalPages) {
    MainCanvas.backGraphics.setColor(Palette.gradientLightColor);
    initPage();
    if (((totalPages == 1) | (totalPages == 0))) {
      ListMenu.setBounds(
          0, Engine.roofImage.getHeight(), Engine.getHeight(), Engine.getWidth()
              - Engine.aticImage.getHeight() - Engine.roofImage.getHeight());
    } else {
      // draw horizontal menu
      int SEL_REGION_X = 5;
      int SEL_REGION_Y = Engine.roofImage.getHeight();
      int TX_WIDTH = TextView.measureWidth("88") + 20;
      int y = (ListMenu.pageButton.getHeight() - HudRenderer.arrowImage.getHeight()) / 2;
      ListMenu.pagerX = SEL_REGION_X;
      ListMenu.pagerY = SEL_REGION_Y;
      ListMenu.pagerButtonHeight = Engine.fontSmallSize + 3;
      MainCanvas.backGraphics.setColor(Palette.gradientDarkColor);
      MainCanvas.backGraphics.fillRect(
          0, Engine.roofImage.getHeight(), Engine.getHeight(), ListMenu.pageButton.getHeight());
      // Chooses the window of page numbers around the selection. min is the previous page, at
      // least 1. max is the next page, or min + 2 when the selection is 1 or 2, capped at
      // totalPages. Selection 5 of 10 shows 4 to 6, selection 1 of 10 shows 1 to 3, and fewer than
      // 5 pages shows them all.
      int min = selectedOption - 1;
      if (min < 1) min = 1;
      int max = selectedOption <= 2 ? min + 2 : selectedOption + 1;
      if (max > totalPages) max = totalPages;
      if (totalPages < 5) {
        min = 1;
        max = totalPages;
      }
      ListMenu.pagerButtonCount = max - min + 1;
      ListMenu.pagerWidth =
          TX_WIDTH * ListMenu.pagerButtonCount + 2 * HudRenderer.arrowImage.getWidth();
      // A left arrow appears only when there is a previous page; it pushes the buttons right by
      // its own width.
      if (selectedOption > 1) {
        MainCanvas.backGraphics.drawImage(
            HudRenderer.arrowImage, SEL_REGION_X - 1, SEL_REGION_Y + y, Graphics.TOP
                | Graphics.LEFT);
        SEL_REGION_X = SEL_REGION_X + HudRenderer.arrowImage.getWidth();
      }
      for (int i = min; i < max + 1; i++) {
        String sItem = "" + i;
        // The selected page is drawn on the current-page button image in the border colour; the
        // others use the plain button in the disabled colour.
        if (i == selectedOption) {
          Engine.selectFont(true);
          MainCanvas.backGraphics.setColor(Palette.menuBorderColor);
          MainCanvas.backGraphics.drawImage(
              ListMenu.currentPageButton, SEL_REGION_X, SEL_REGION_Y, Graphics.TOP
                  | Graphics.LEFT);
        } else {
          Engine.selectFont(false);
          MainCanvas.backGraphics.setColor(Palette.disabledColor);
          MainCanvas.backGraphics.drawImage(
              ListMenu.pageButton, SEL_REGION_X, SEL_REGION_Y, Graphics.TOP
                  | Graphics.LEFT);
        }
        MainCanvas.backGraphics.drawString(
            sItem, SEL_REGION_X + ListMenu.pageButton.getWidth() / 2, SEL_REGION_Y,
            Graphics.HCENTER | Graphics.TOP);
        SEL_REGION_X = SEL_REGION_X + ListMenu.pageButton.getWidth() + 1;
      }
      // A right arrow appears only when pages exist beyond max.
      if (max < totalPages) {
        MainCanvas.backGraphics.drawImage(
            HudRenderer.arrowRotated, SEL_REGION_X, SEL_REGION_Y + y, Graphics.TOP
                | Graphics.LEFT);
      }
      MainCanvas.backGraphics.setColor(Palette.gradientLightColor);
      HudRenderer.drawHLine(
          0, Engine.roofImage.getHeight() + ListMenu.pageButton.getHeight() - 1, Engine
              .getHeight());
      ListMenu.setBounds(
          0, Engine.roofImage.getHeight() + ListMenu.pageButton.getHeight(), Engine
              .getHeight()
              - ScrollBar.getBarWidth(), Engine.getWidth() - Engine.aticImage.getHeight()
              - Engine.roofImage.getHeight() - ListMenu.pageButton.getHeight());
    }
    Engine.selectFont(true);
    ListMenu.paint();
    // The scroll bar is drawn only when the item count differs from iVis.
    if (ListMenu.getItemCount() != ListMenu.iVis)
      ScrollBar.drawScrollBar(
          ListMenu.getItemCount(), 0, ListMenu.iVis);
    drawBottomBar();
    drawTopBar();
    Engine.repaintScreen();
  }

  /**
   * Sets the text area to the screen inset by 1 px on each side, less the scroll bar width; it
   * draws nothing itself.
   */
  private static void drawHeader() {
    TextView.setBounds(
        1, 1, Engine.getHeight() - 2 - ScrollBar.getBarWidth(), Engine
            .getWidth() - 2);
  }

  /**
   * Shows text in the reader and blocks until the user leaves. Returns 1 for the left soft key,
   * back or pound, and 2 for the right soft key. restorePos is a scroll offset to resume at.
   * isSeekable enables the action key that toggles the bars.
   */
  public static int showBook(
      final String dataFile, final String headerText, final String lblLeft,
      final String lblRight, boolean isSeekable, final int restorePos) {
    int selectedOption = 0;
    boolean isLargeFile = false;
    charOffset = 0;
    BookReader.content = dataFile;
    // The first character of setting 7 picks the screen rotation: 0 to 3 give 0, 90, 180 and 270
    // degrees.
    if (RecordStorage.settings[7].startsWith("0")) {
      ImageTransform.setTransform(Sprite.TRANS_NONE);
    }
    if (RecordStorage.settings[7].startsWith("1")) {
      ImageTransform.setTransform(Sprite.TRANS_ROT90);
    }
    if (RecordStorage.settings[7].startsWith("2")) {
      ImageTransform.setTransform(Sprite.TRANS_ROT180);
    }
    if (RecordStorage.settings[7].startsWith("3")) {
      ImageTransform.setTransform(Sprite.TRANS_ROT270);
    }
    Engine.barsHidden = false;
    barsShown = true;
    leftLabel = lblLeft;
    rightLabel = lblRight;
    title = headerText;
    // Setting 11 sets the scroll step: "0" scrolls one line per key press, anything else a screen
    // height less one line.
    if (RecordStorage.settings[11].startsWith("0"))
      pageHeight = Engine.fontHeight;
    else
      pageHeight = Engine.getWidth() - Engine.fontHeight;
    MainCanvas.backGraphics.setColor(Palette.swatches[colorIndex].background);
    fillBackground();
    MainCanvas.backGraphics.setColor(Palette.swatches[colorIndex].foreground);
    drawHeader();
    Engine.loadFonts();
    // Short text is wrapped whole. Longer text resets TextView and gets carriage returns put in
    // front: one per font line of the bottom bar, plus one. Only its first maxTextLength
    // characters are wrapped. For example, a 20 px bar with 12 px lines gives 20/12 + 1 = 2
    // returns.
    if ((BookReader.content.length() < maxTextLength)) {
      textHeight = TextView.wrapText(BookReader.content, 0);
      singlePage = true;
    } else {
      String carretReturns = "";
      TextView.lines = new Vector();
      TextView.topLine = 0;
      TextView.pixelOffset = 0;
      TextView.lineCount = 0;
      for (int i = 0; i < (Engine.aticImage.getHeight() / Engine.fontHeight) + 1; i++) {
        carretReturns += '\r';
      }
      textHeight = TextView.wrapText(carretReturns + BookReader.content.substring(0, maxTextLength), 1);
      singlePage = false;
      isLargeFile = true;
    }
    if (restorePos != 0) TextView.scrollDown(restorePos);
    TextView.drawLines(true);
    // At the start, the scroll bar appears only for single-page text.
    if (!skipDraw & singlePage)
      ScrollBar.drawScrollBar(textHeight, TextView.getScrollOffset(), Engine.getWidth());
    drawBottomBar();
    drawTopBar();
    Engine.repaintScreen();
    Thread tSearch = null;
    if (isLargeFile) {
      TextFormatter seeker = new TextFormatter();
      (tSearch = new Thread(seeker)).start();
    }
    // Holds the key code for this pass, read from MainCanvas.heldKey at the end of the previous
    // pass; the first pass uses 0.
    int keyCount = 0;
    do {
      // Direction 2 scrolls down by pageHeight, and direction 0 scrolls up. After either one, the
      // scroll offset is saved to setting 16 and to record selectedIndex * 7 + 7 of the ar_books
      // store, so book 2 writes record 21.
      if (KeyMap.matchesDirection(2, keyCount)) {
        TextView.scrollDown(pageHeight);
        redrawPage(textHeight);
        int intValue = TextView.getScrollOffset();
        RecordStorage.setSetting(16, "" + intValue);
        RecordStorage.openStore("ar_books");
        RecordStorage.updateString("" + intValue, BookApp.selectedIndex * 7 + 7);
        RecordStorage.closeStore();
      }
      if (KeyMap.matchesDirection(0, keyCount)) {
        TextView.scrollUp(pageHeight);
        redrawPage(textHeight);
        int intValue = TextView.getScrollOffset();
        RecordStorage.setSetting(16, "" + intValue);
        RecordStorage.openStore("ar_books");
        RecordStorage.updateString("" + intValue, BookApp.selectedIndex * 7 + 7);
        RecordStorage.closeStore();
      }
      // Key 0 moves to the next colour swatch, wrapping after the last, and saves the index to
      // setting 10. The 200 ms pause limits how fast a held key cycles.
      if (KeyMap.isNumberKey(keyCount, 0)) {
        colorIndex = (colorIndex + 1) % Palette.swatches.length;
        drawHeader();
        redrawPage(textHeight);
        RecordStorage.setSetting(10, "" + colorIndex);
        Engine.sleepMs(200);
      }
      // These checks are the only ways out of the loop; a soft key leaves only if its label
      // exists, and the right one also needs a non-empty label.
      if (KeyMap.isLeftKey(keyCount) && (leftLabel != null)) {
        selectedOption = 1;
        break;
      }
      if (KeyMap.isBackKey(keyCount) | KeyMap.isPoundKey(keyCount)) {
        selectedOption = 1;
        break;
      }
      if (KeyMap.isRightKey(keyCount) && (rightLabel != null) && rightLabel.length() > 0) {
        selectedOption = 2;
        break;
      }
      // After the bars are toggled, the page step is worked out again. For screen-sized steps,
      // visible bars shorten it by the bottom bar height minus the top bar height.
      if (KeyMap.isActionKey(keyCount) & isSeekable) {
        if (barsShown) {
          slideUp();
        } else {
          if (!skipDraw) {
            ScrollBar.drawScrollBar(
                textHeight, TextView.getScrollOffset(), Engine.getWidth());
          }
          slideDown();
        }
        Engine.resetInput(false);
        if (RecordStorage.settings[11].startsWith("0"))
          pageHeight = Engine.fontHeight;
        else {
          pageHeight = Engine.getWidth() - Engine.fontHeight;
          if (barsShown) {
            pageHeight = pageHeight - (Engine.aticImage.getHeight() - Engine.roofImage.getHeight());
          }
        }
      }
      // The touch point is compared with the drag point 100 ms later. A move that is mostly
      // horizontal, ties included, sets key code 53 and skips the heldKey read, so the next pass
      // handles it as that key. Otherwise the page scrolls by the vertical distance, down when the
      // drag point is above the touch point: touch y 200 and drag y 150 give scrollDown(50).
      if (PointerCanvas.isPointerDown()) {
        final int toucY = PointerCanvas.getTouchY();
        final int toucX = PointerCanvas.getTouchX();
        Engine.sleepMs(100);
        int dirY = toucY - PointerCanvas.getDragY();
        int dirX = toucX - PointerCanvas.getDragX();
        if (Math.abs(dirX) >= Math.abs(dirY)) {
          // a horizontal swipe is handled as the key code 53 on the next pass
          keyCount = 53;
          Engine.sleepMs(300);
          continue;
        } else {
          if (dirY > 0) {
            TextView.scrollDown(dirY);
          }
          if (dirY < 0) {
            TextView.scrollUp(-dirY);
          }
          redrawPage(textHeight);
        }
      }
      keyCount = MainCanvas.heldKey;
      Engine.sleepMs(5);
    } while (true);
    // On exit, a pointer position far off screen is passed to ListMenu and the key and formatting
    // state are reset. Any TextFormatter thread still running is joined before the method returns.
    ListMenu.handlePointer(-10, -10);
    MainCanvas.lastKeyPressed = 0;
    formatting = false;
    singlePage = true;
    if (tSearch != null && tSearch.isAlive()) {
      try {
        tSearch.join();
      } catch (Exception e1) {
      }
    }
    if (!Engine.barsHidden) {
      // A hint for the chosen option is drawn only while the bars show.
      HudRenderer.drawHint(selectedOption);
    }
    return selectedOption;
  }

  /**
   * Shows the list menu with its page strip and loops until ListMenu.run gives a usable result.
   * selectedIndex is the current page out of entries pages, and restorePos moves the list
   * selection forward.
   */
  public static int showChoice(
      String headerText, String lblLeft, String lblRight, int selectedIndex, int entries,
      int restorePos) {
    leftLabel = lblLeft;
    rightLabel = lblRight;
    Engine.barsHidden = false;
    title = headerText;
    Engine.selectFont(true);
    // Item height is two small-font lines plus 4 px, but at least the height of icon 1 plus 4.
    // With 12 px lines that is 28, raised to 34 for a 30 px icon.
    Engine.fontSmallSize = TextView.getLineHeight();
    int itemHeight = Engine.fontSmallSize * 2 + 4;
    if (itemHeight < HudRenderer.icons[1].getHeight() + 4) itemHeight = HudRenderer.icons[1].getHeight() + 4;
    Image background = HudRenderer.buildImage(
        Engine.getHeight(), itemHeight, Palette.shadeStartRed, Palette.shadeStartGreen, Palette.shadeStartBlue,
        Palette.shadeEndRed, Palette.shadeEndGreen, Palette.shadeEndBlue, 0, false, 0);
    ListMenu.setBackground(background);
    ListMenu.setItemHeight(itemHeight);
    final ItemData first = (ItemData) ListMenu.items.elementAt(0);
    // A first item at level 3 is stepped past before the saved position is applied.
    if (first.level == 3) ListMenu.moveDown();
    ListMenu.advanceBy(restorePos);
    drawMenu(selectedIndex, entries);
    do {
      int i = ListMenu.run(true, (entries > 1), false, false);
      // Result 9 returns at once. Result 3 on the first page, or 4 on the last page, is ignored
      // and the menu runs again; any other result is returned.
      if (i == 9) {
        return 9;
      }
      if (((i == 3) & (selectedIndex == 1)) || ((i == 4) & (selectedIndex == entries))) continue;
      return i;
    } while (true);
  }

}

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ListMenu {
    public static int leftOffset;
    public static int yv;
    public static int W;
    public static int H;
    public static int pad;
    public static int IW;
    public static int iIndex;
    public static int lastiIndex;
    public static int ih;
    public static int yOff;
    public static int cIndex;
    public static int iVis;
    public static int pagerX;
    public static int pagerY;
    public static int pagerWidth;
    public static int pagerButtonHeight;
    public static int pagerButtonCount;
    private static int centerMode;
    private static int h_ih;
    public static Vector items;
    private static Image blankImage;
    private static Image selectionBar;
    private static Image areaSnapshot;
    private static ItemData tmpIData;

    public static Image[] toggleImages = new Image[2];
    public static Image pageButton;
    public static Image currentPageButton;
    private static Image cached;
    private static int scrollDirection;
    private static int scrollPos;
    private static int scrollLimit;
    private static String longerText;
    private static boolean shown;
    public static boolean earlyLine;
    private static long ts;
    public static boolean exit = false;

    private ListMenu() {
    }

    public static void initialize() {
        int nw;

        items = new Vector();
        earlyLine = false;
        centerMode = 0;
        iIndex = 0;
        IW = 0;
        yOff = 0;
        cIndex = 0;
        pad = 3;

        lastiIndex = -1;

        setBounds(0, 0, Engine.getHeight(), Engine.getWidth());
        ih = Engine.fontSmallSize;

        int[] colors = new int[1];
        // A 1x1 fully transparent image. It marks rows without an icon and is the default
        // selection bar.
        blankImage = Image.createRGBImage(colors, 1, 1, true);
        selectionBar = blankImage;

        // The page buttons are sized to fit two digits plus 20 px. nw is reused so both buttons
        // have the same width.
        pageButton = HudRenderer
                .buildImage(
                        (nw = 20 + TextView.measureWidth("88")),
                        Engine.fontSmallSize + 3,
                        Palette.shadeAltStartRed,
                        Palette.shadeAltStartGreen,
                        Palette.shadeAltStartBlue,
                        Palette.shadeAltEndRed,
                        Palette.shadeAltEndGreen,
                        Palette.shadeAltEndBlue,
                        1, true,
                        Palette.lightGrayArgb);

        currentPageButton = HudRenderer.buildImage(nw, Engine.fontSmallSize + 3, Palette.borderRed,Palette.borderGreen, Palette.borderBlue, Palette.frameRed, Palette.frameGreen, Palette.frameBlue, 1, true, Palette.opaqueWhite);


    }

    public static void setBounds(int x, int y, int nWidth, int nHeight) {
        leftOffset = x;
        yv = y;
        H = nHeight;
        W = nWidth;
        // The region is captured at call time, so the background must already be drawn. drawHeader
        // repaints this snapshot to erase the previous frame.
        areaSnapshot = ImageTransform.captureRegion(x, y, nWidth, nHeight);
    }

    public static void addItem(ItemData item) {
        items.addElement(item);
        // IW and ih only grow to fit the largest icon. reset clears IW but not ih. The icon must
        // not be null.
        if (IW < item.icon.getWidth()) {
            IW = item.icon.getWidth();
        }

        if (item.icon.getHeight() > ih) {
            ih = item.icon.getHeight();
        }

    }

    public static Image getBlankImage() {
        return blankImage;
    }

    public static void setBackground(Image newBackground) {
        selectionBar = newBackground;
    }

    private static void applyPrefixColor(String line) {
        if (line.startsWith("[")) {
            MainCanvas.backGraphics.setColor(0xFF0000);
        }
    }

    private static void drawItem(int lineIndex, ItemData row, int scrollStep,
                                 boolean clipRegion) {
        int textMarginLeft = pad;

        // Each row is 2 px taller when earlyLine draws the divider lines under it. paint and
        // setItemHeight must use the same value.
        h_ih = earlyLine ? 2 : 0;
        // Vertical offsets that center one line, or two stacked lines, inside the row. For
        // example, ih=30 and a 12 px font give 9 and 3.
        int centeredOffset = (ih - Engine.fontSmallSize) / 2;
        int centeredOffset2 = (ih - Engine.fontSmallSize * 2) / 2;

        // IW stays at 1 or less when only the 1x1 blank icon is in use. In that case no icon
        // column is reserved. Otherwise the text starts after pad + IW + pad, for example 3+16+3 =
        // 22.
        if (IW > 1) {
            textMarginLeft += IW + pad;
        }

        int centeredTextOffset = 0;
        if (centerMode == 1) {
            centeredTextOffset = (W - TextView.measureWidth(row.title)) / 2;
        }

        switch (row.level) {
            case 7: // '\007'
                if (TextUtil.isNotEmpty(row.caption)) {
                    Engine.selectFont(true);
                    applyPrefixColor(row.title);
                    TextView.drawLine(row.title, leftOffset + centeredTextOffset
                                    + textMarginLeft + scrollStep, yv + lineIndex
                                    * (ih + h_ih) + centeredOffset2);
                    if (lineIndex != cIndex)
                        MainCanvas.backGraphics.setColor(Palette.hintColor);
                    else
                        MainCanvas.backGraphics.setColor(Palette.hintAccentColor);
                    // A caption equal to the row's level number is not drawn.
                    if (!row.caption.equals("7"))
                        TextView.drawLine(row.caption, leftOffset + textMarginLeft
                                        + scrollStep, yv + lineIndex * (ih + h_ih)
                                        + centeredOffset2 + 1 + Engine.fontSmallSize);
                    break;
                }
                if (row.icon != getBlankImage())
                    TextView.drawLine(row.title, leftOffset + centeredTextOffset
                                    + scrollStep + textMarginLeft,
                            yv + lineIndex * ih + centeredOffset);
                else
                    TextView.drawLine(row.title, leftOffset + centeredTextOffset
                                    + scrollStep + 2, yv + lineIndex * ih
                                    + centeredOffset);
                break;

            case 8: // '\b'
                Engine.selectFont(false);
                applyPrefixColor(row.title);
                TextView.drawLine(row.title,
                        leftOffset + centeredTextOffset + textMarginLeft
                                + scrollStep,
                        yv + lineIndex * (ih + h_ih) + centeredOffset2);
                if (!earlyLine)
                    Engine.selectFont(false);
                if (lineIndex != cIndex)
                    MainCanvas.backGraphics.setColor(Palette.hintColor);
                else
                    MainCanvas.backGraphics.setColor(Palette.hintAccentColor);
                Engine.selectFont(true);
                if (!row.caption.equals("8"))
                    TextView.drawLine(row.caption, leftOffset + textMarginLeft
                                    + scrollStep,
                            yv + lineIndex * (ih + h_ih) + centeredOffset2
                                    + Engine.fontSmallSize);
                break;

            case 13: // '\r'
                // description picks the toggle image, so it must parse to 0 or 1, because
                // toggleImages has two entries.
                drawImageSafe(toggleImages[TextUtil.parseIntOrZero(row.description)], leftOffset
                                + pad,
                        yv
                                + lineIndex
                                * (ih + h_ih)
                                + (ih - toggleImages[TextUtil.parseIntOrZero(row.description)]
                                .getHeight()) / 2 + h_ih);
                if (centerMode != 1)
                    TextView.drawLine(row.title, leftOffset
                                    + centeredTextOffset + textMarginLeft + scrollStep,
                            yv + lineIndex * ih + centeredOffset);
                else
                    TextView.drawLine(row.title, leftOffset + centeredTextOffset + scrollStep,
                            yv + lineIndex * (ih + h_ih) + centeredOffset);
                break;

            case 14: // '\016'
            {
                // The placeholder "-" is replaced in the item itself, so it takes the value of
                // pendingUrl from the first time it is drawn.
                if (row.title.equals("-"))
                    row.title = BookBrowser.pendingUrl;
                Engine.selectFont(true);
                // The title is right-aligned against the selection bar width, and the value box
                // fills the space to its left.
                int itemTextWidth = TextView.measureWidth(row.title + " ");
                TextView.drawLine(row.title, leftOffset + selectionBar.getWidth()
                                - itemTextWidth,
                        yv + lineIndex * (ih + h_ih) + centeredOffset);
                Engine.selectFont(false);
                MainCanvas.backGraphics.setColor(0xeeeeee);
                MainCanvas.backGraphics.fillRect(leftOffset + 3, yv + lineIndex
                                * (ih + h_ih) + centeredOffset - 3, selectionBar.getWidth() - 4
                                - itemTextWidth, Engine.fontSmallSize + 5);
                MainCanvas.backGraphics.setColor(0);
                MainCanvas.backGraphics.setClip(leftOffset + 5, yv + lineIndex
                                * (ih + h_ih) + centeredOffset, selectionBar.getWidth() - 6
                                - itemTextWidth, Engine.fontSmallSize + 3);

                TextView.drawLine(BookBrowser.menuLabels[row.count],
                        leftOffset + 7, yv + lineIndex * (ih + h_ih)
                                + centeredOffset);
                // The clip is reset to the full screen after the boxed value is drawn.
                MainCanvas.backGraphics.setClip(0, 0, Engine.getHeight(),
                        Engine.getWidth());
                MainCanvas.backGraphics.setColor(0xaaaaaa);
                MainCanvas.backGraphics.drawRect(leftOffset + 3, yv + lineIndex
                                * (ih + h_ih) + centeredOffset - 3, selectionBar.getWidth() - 4
                                - itemTextWidth, Engine.fontSmallSize + 5);
            }
            break;

            case 15: // '\017'
            {
                Engine.selectFont(true);
                TextView.drawLine(row.title, leftOffset + centeredTextOffset + 2
                                + scrollStep,
                        yv + lineIndex * (ih + h_ih) + centeredOffset);
                int labelWidth = TextView.measureWidth(row.title + " ");
                MainCanvas.backGraphics.setColor(0xeeeeee);
                MainCanvas.backGraphics.fillRect(leftOffset + labelWidth, yv + lineIndex
                                * (ih + h_ih) + centeredOffset - 3, selectionBar.getWidth() - 4
                                - labelWidth, Engine.fontSmallSize + 5);
                MainCanvas.backGraphics.setColor(0);
                Engine.selectFont(false);
                MainCanvas.backGraphics.setClip(leftOffset + labelWidth, yv + lineIndex
                                * (ih + h_ih) + centeredOffset - 2, selectionBar.getWidth() - 4
                                - labelWidth, Engine.fontSmallSize + 3);

                TextView.drawLine(BookBrowser.menuLabels[row.count],
                        leftOffset + centeredTextOffset + 3 + labelWidth + scrollStep,
                        yv + lineIndex * (ih + h_ih) + centeredOffset);
                MainCanvas.backGraphics.setClip(0, 0, Engine.getHeight(),
                        Engine.getWidth());
                MainCanvas.backGraphics.setColor(0xaaaaaa);
                MainCanvas.backGraphics.drawRect(leftOffset + labelWidth, yv + lineIndex
                                * (ih + h_ih) + centeredOffset - 3, selectionBar.getWidth() - 4
                                - labelWidth, Engine.fontSmallSize + 5);
            }
            break;

            case 3: // '\003'
            default:
                // A level 3 row titled with "--" is drawn as a two-tone horizontal rule instead of
                // text.
                if (row.level == 3 & row.title.startsWith("--")) {
                    MainCanvas.backGraphics.setColor(0x808080);
                    HudRenderer.drawHLine(leftOffset + centeredTextOffset
                                    + textMarginLeft,
                            yv + lineIndex * (ih + h_ih) + ih / 2,
                            (leftOffset + centeredTextOffset + W)
                                    + textMarginLeft);
                    MainCanvas.backGraphics.setColor(0xffffff);
                    HudRenderer.drawHLine(leftOffset + centeredTextOffset
                                    + textMarginLeft,
                            yv + lineIndex * (ih + h_ih) + ih / 2 + 1,
                            (leftOffset + centeredTextOffset + W)
                                    + textMarginLeft);
                    MainCanvas.backGraphics.setColor(0);
                    break;
                }
                // A caption longer than one character is shown in place of the title.
                if (row.caption != null && row.caption.length() > 1) {
                    if (row.icon != getBlankImage())
                        TextView.drawLine(row.caption, leftOffset
                                        + centeredTextOffset + scrollStep + textMarginLeft,
                                yv + lineIndex * (ih + h_ih) + centeredOffset);
                    else
                        TextView.drawLine(row.caption, leftOffset
                                        + centeredTextOffset + scrollStep + 2, yv
                                        + lineIndex * (ih + h_ih) + centeredOffset);
                    break;
                }
                if (row.level == 3)
                    Engine.selectFont(false);
                if (centerMode != 1) {
                    if (row.icon != getBlankImage()) {
                        TextView.drawLine(row.title, leftOffset
                                        + centeredTextOffset + scrollStep + textMarginLeft,
                                yv + lineIndex * (ih + h_ih) + centeredOffset + 2);
                    } else {
                        TextView.drawLine(row.title, leftOffset
                                + centeredTextOffset + scrollStep + 2, yv
                                + lineIndex * (ih + h_ih) + centeredOffset);
                    }
                } else {
                    TextView.drawLine(row.title, leftOffset + centeredTextOffset + scrollStep, yv
                            + lineIndex * (ih + h_ih) + centeredOffset);
                }
                break;

            case 100: // 'd'
            {
                // caption holds '/'-separated choices, and description is the index of the one
                // shown.
                StringList ts = new StringList();
                ts.split(row.caption, '/');

                Engine.selectFont(true);
                TextView.drawLine(row.title + ": "
                                + ts.get(TextUtil.parseIntOrZero(row.description)),
                        leftOffset + 8, yv + lineIndex * (ih + h_ih)
                                + centeredOffset);
            }
            break;

            case 101: // 'e'
                if (TextUtil.isNotEmpty(row.caption)) {
                    Engine.selectFont(true);
                    applyPrefixColor(row.title);
                    TextView.drawLine(row.title, leftOffset + centeredTextOffset
                                    + textMarginLeft + scrollStep, yv + lineIndex
                                    * (ih + h_ih) + centeredOffset2);
                    Engine.selectFont(false);
                    if (lineIndex != cIndex)
                        MainCanvas.backGraphics.setColor(Palette.hintColor);
                    else
                        MainCanvas.backGraphics.setColor(Palette.hintAccentColor);
                    TextView.drawLine(row.caption, leftOffset + textMarginLeft
                                    + scrollStep, yv + lineIndex * (ih + h_ih)
                                    + centeredOffset2 + Engine.fontSmallSize);
                    break;
                }
                if (row.icon != getBlankImage())
                    TextView.drawLine(row.title, leftOffset + centeredTextOffset
                                    + scrollStep + textMarginLeft,
                            yv + lineIndex * ih + centeredOffset);
                else
                    TextView.drawLine(row.title, leftOffset + centeredTextOffset
                                    + scrollStep + 2, yv + lineIndex * ih
                                    + centeredOffset);
                break;

        }

        if (clipRegion)
            MainCanvas.backGraphics.setClip(0, 0, Engine.getHeight(),
                    Engine.getWidth());
        if (earlyLine) {
            MainCanvas.backGraphics.setColor(Palette.menuColor);
            HudRenderer.drawHLine(leftOffset, yv + (lineIndex + 1)
                    * (ih + h_ih), W);
            MainCanvas.backGraphics.setColor(Palette.midGray);
            HudRenderer.drawHLine(leftOffset, yv + (lineIndex + 1)
                    * (ih + h_ih) + 2, W);
        }
    }

    public static void paint() {
        h_ih = earlyLine ? 2 : 0;
        // For example, H=200, ih=20 and earlyLine set (h_ih=2) give 200/22 = 9 visible rows. The
        // count is capped to the item count for short lists.
        iVis = H / (ih + h_ih);
        if (items.size() < iVis)
            iVis = items.size();


        drawHeader();

        // The absolute index is cIndex + yOff. cIndex is the row inside the window (0..iVis-1) and
        // yOff is the first visible item. The list must not be empty here.
        tmpIData = (ItemData) items.elementAt(cIndex + yOff);
        // Never leave the cursor resting on a separator after the list changes.
        if (tmpIData.level == 3) {
            ListMenu.moveDown();

        }
        drawImageSafe(selectionBar, 0, yv + cIndex * (ih + h_ih) + h_ih);
        for (int i = 0; i < iVis; i++) {
            if (i + yOff < items.size()) {
                ItemData row = (ItemData) items.elementAt(i + yOff );
                if (row.level != 13)
                    drawImageSafe(row.icon, leftOffset + pad , yv
                                    + i * (ih + h_ih)
                                    + (ih - row.icon.getHeight()) / 2 + h_ih);
                if (row.caption != null && row.caption.length() > 1) {
                }
                Engine.selectFont(true);
                if (i == cIndex) {
                    MainCanvas.backGraphics.setColor(Palette.labelAccentColor);
                    // The selected row's caption must not be null here. Only the longer of title
                    // and caption sets the scroll distance.
                    longerText = row.title.length() > row.caption.length() ? row.title
                            : row.caption;
                    // Snapshot of the selected row as just painted. Each animation frame draws it
                    // back first so the shifted text does not smear over earlier frames.
                    cached = ImageTransform.captureRegion(leftOffset, yv
                                    + cIndex * (ih + h_ih) , W,
                            selectionBar.getHeight());
                    Engine.selectFont(true);

                    scrollDirection = -1;
                    // How far the selected text overflows the row, counting the icon column, both
                    // pads and a 6 px margin. For example, text 300 px wide with W=240, IW=16 and
                    // pad=3 gives 300-240+16+6+6 = 88 px of travel. Zero or less means the text
                    // fits and updateScrollAnimation never scrolls it.
                    scrollLimit = TextView.measureWidth(longerText) - W + IW + 2 * pad
                            + 6 ;

                    ts = System.currentTimeMillis();
                    scrollPos = 0;
                    // Start paused, so the marquee waits 2000 ms after every repaint or cursor
                    // move before it starts.
                    shown = true;
                } else {
                    MainCanvas.backGraphics.setColor(Palette.labelColor);
                }
                drawItem(i, row, 0, true);
            }
        }

    }

    private static void updateScrollAnimation() {
        tmpIData = (ItemData) items.elementAt(cIndex + yOff);
        if (tmpIData.level == 100)
            return;
        // Only rows whose text overflows scroll, and only when no pause is running.
        if (scrollLimit > 0 && !shown) {
            drawImageSafe(cached, leftOffset, yv + cIndex * (ih + h_ih))
                                    ;
            if (tmpIData.level == 13)
                drawImageSafe(toggleImages[TextUtil.parseIntOrZero(tmpIData.description)],
                        leftOffset + pad + (IW - toggleImages[0].getWidth()) / 2, yv
                                + cIndex * (ih + h_ih) + h_ih
                                + (ih - toggleImages[0].getHeight()) / 2);
            // Clip to the text column so shifted text never paints over the icon or toggle area.
            MainCanvas.backGraphics.setClip(leftOffset + IW + (pad * 2), yv
                    + cIndex * (ih + h_ih), W, ih + 2);
            MainCanvas.backGraphics.setColor(Palette.labelAccentColor);
            if (tmpIData.caption != null && tmpIData.caption.length() > 1) {
            }


            Engine.selectFont(true);

            drawItem(cIndex, tmpIData, scrollPos, false);
            MainCanvas.backGraphics.setClip(0, 0, Engine.getHeight(),
                    Engine.getWidth());

            scrollPos += scrollDirection;
            // scrollPos runs from 0 down to -scrollLimit, then back up to 1, flipping direction at
            // each end. Setting shown and ts at each turn holds the text still for 2000 ms before
            // it moves again.
            if (scrollPos == 1 || -scrollPos == scrollLimit) {
                shown = true;
                scrollDirection = -scrollDirection;
                ts = System.currentTimeMillis();
            }

            drawScrollbar(true, yOff, iVis);

            Engine.repaintScreen();

        }
        if (shown && System.currentTimeMillis() - ts > 2000L) {
            shown = false;
        }
    }

    public static void reset() {
        items = new Vector();
        cIndex = 0;
        yOff = 0;
        IW = 0;
        earlyLine = false;

        System.gc();
    }

    public static int getItemCount() {
        return items.size();
    }

    private static void drawImageSafe(Image img, int x, int y) {
        try {
            // 20 is Graphics.TOP | Graphics.LEFT. Exceptions are swallowed, so a null image is
            // simply not drawn.
            MainCanvas.backGraphics.drawImage(img, x, y, 20);
        } catch (Exception _ex) {
        }
    }

    private static void drawHeader() {
        drawImageSafe(areaSnapshot, leftOffset, yv);
    }

    public static void moveUp() {
        lastiIndex = -1;
        int _cIndex = cIndex;
        int _yOff = yOff;
        do {
            // With the cursor on the second row and items hidden above, the window scrolls instead
            // of the cursor, so one row of context stays above the selection.
            if (cIndex == 1 && yOff > 0) {
                yOff--;
                break;
            }
            if (cIndex > 0)
                cIndex--;
            else if (yOff > 0)
                yOff--;
            tmpIData = (ItemData) items.elementAt(yOff + cIndex);
            // Level 3 rows are separators and cannot be selected, so the loop keeps stepping past
            // them.
            if (tmpIData.level != 3)
                break;
            // The top was reached and only separators lie above, so the starting position is
            // restored.
            if (cIndex + yOff == 0) {
                yOff = _yOff;
                cIndex = _cIndex;
                break;
            }
        } while (true);
    }

    public static void moveDown() {
        lastiIndex = -1;
        int _cIndex = cIndex;
        int _yOff = yOff;
        do {
            // On the last visible row with items still below, the window scrolls and the cursor
            // stays where it is.
            if (((cIndex == iVis - 1 ? 1 : 0) & (yOff < items.size()
                    - iVis ? 1 : 0)) != 0) {
                yOff++;
                break;
            }
            if (yOff + cIndex < items.size() - 1)
                if (cIndex < iVis - 1)
                    cIndex++;
                else
                    yOff++;
            tmpIData = (ItemData) items.elementAt(yOff + cIndex);
            if (tmpIData.level != 3)
                break;
            // The end was reached and only separators lie below, so the starting position is
            // restored.
            if (cIndex + yOff == items.size() - 1) {
                yOff = _yOff;
                cIndex = _cIndex;
                break;
            }
        } while (true);
    }

    public static int getSelectedIndex() {
        return cIndex + yOff;
    }

    public static String getSelectedLabel() {
        tmpIData = (ItemData) items.elementAt(cIndex + yOff );
        return tmpIData.title;
    }

    public static String getSelectedValue() {
        // Returns "" when the list is empty or the index is out of range.
        try {
            tmpIData = (ItemData) items.elementAt(cIndex + yOff);
            return tmpIData.description;
        } catch (Exception ex) {
            return "";
        }
    }

    public static void advanceBy(int count) {
        yOff = 0;
        cIndex = 0;
        // Starts from the top and moves down count items. Skipped separators count toward the
        // total. It stops early once moveDown can no longer move, so items.size()-1 lands on the
        // last selectable row.
        for (int i = 0; i < count;) {
            int prev = cIndex + yOff;
            moveDown();
            if (cIndex + yOff == prev)
                break;
            i += (cIndex + yOff) - prev;
        }

    }

    public static Image createSolidImage(int width, int height, int color) {
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = color;
        }
        Image img = Image.createRGBImage(colors, width, height, true);
        // Like addItem, this raises the row height to fit the new image.
        if (height > ih)
            ih = height;
        return img;
    }

    public static void setItemHeight(int height) {
        ih = height;
        h_ih = earlyLine ? 2 : 0;
        iVis = H / (ih + h_ih);
    }

    public static void handlePointer(int tx, int ty) {
        if (tx >= leftOffset && tx <= leftOffset + W && ty >= yv
                && ty <= yv + H) {
            // nIndex is a row within the visible window, not an absolute item index, so it is
            // assigned to cIndex while yOff stays the same.
            int nIndex = (ty - yv) / (ih + h_ih);

            if (nIndex < iVis) {
                // Remembers the row tapped before, so a second tap on the same row counts as a
                // double tap in checkDoubleTap. moveUp and moveDown set lastiIndex to -1, which
                // cancels a pending double tap.
                lastiIndex = iIndex;
                iIndex = nIndex;
                cIndex = nIndex;
            }
        }
    }

    private static boolean checkDoubleTap() {
        if (lastiIndex == iIndex) {
            // Clearing iIndex stops the same pair of taps from firing again on the next poll.
            iIndex = -1;
            return true;
        }
        return false;
    }

    private static void drawScrollbar(boolean show, int yOff, int iVis) {
        // The bar is drawn only when the items do not all fit.
        if (show & getItemCount() > iVis)
            ScrollBar.drawScrollBar(getItemCount(), yOff, iVis);
    }

    /**
     * Blocks until a key ends the menu. It returns 1 for action or left, 2 for back, pound or
     * right, and 3 or 4 for the direction keys when terminate is set.
     */
    public static int run(boolean displayBar, boolean terminate,boolean cmdB, boolean loop) {
        exit = false;
        Engine.resetInput(true);
        paint();
        drawScrollbar(displayBar, yOff, iVis);
        BookReader.drawTopBar();
        BookReader.drawBottomBar();

        Engine.repaintScreen();

        do {
            int trcd = MainCanvas.lastKeyPressed;

            Engine.sleepMs(10);
            // A held key is read here, so holding the key repeats the step about every 100 ms.
            if (KeyMap.matchesDirection(2, MainCanvas.heldKey)) {
                if (loop) {
                    // In loop mode, moving down from the last item wraps to the top.
                    if (yOff + cIndex == items.size() - 1) {
                        cIndex = 0;
                        yOff = 0;
                    } else {
                        moveDown();
                    }
                } else {
                    ListMenu.moveDown();
                }
                paint();
                drawScrollbar(displayBar, yOff, iVis);
                BookReader.drawTopBar();
                BookReader.drawBottomBar();
                Engine.repaintScreen();
                Engine.resetInput(true);
                Engine.sleepMs(100);
            }
            if (KeyMap.matchesDirection(0, MainCanvas.heldKey)) {
                if (loop) {
                    // In loop mode, moving up from the first item wraps to the last selectable
                    // item.
                    if (((cIndex == 0 ? 1 : 0) & (yOff == 0 ? 1 : 0)) != 0)
                        advanceBy(items.size() - 1);
                    else
                        ListMenu.moveUp();
                } else {
                    moveUp();
                }
                paint();
                drawScrollbar(displayBar, yOff, iVis);
                BookReader.drawTopBar();
                BookReader.drawBottomBar();
                Engine.repaintScreen();
                Engine.resetInput(true);
                Engine.sleepMs(100);
            }
            if (KeyMap.isBackKey(trcd) | KeyMap.isPoundKey(trcd)) {
                // exit is set only on this path.
                exit = true;
                return 2;
            }
            if (KeyMap.matchesDirection(3, trcd)) {
                if (terminate)
                    return 3;
                tmpIData = (ItemData) items.elementAt(cIndex + yOff);
                // Level 102 rows adjust a number stored as text in menuLabels. Decrementing stops
                // at 1.
                if (tmpIData.level == 102) {
                    int i = TextUtil
                            .parseIntOrZero(BookBrowser.menuLabels[tmpIData.count]);
                    if (i > 1)
                        i--;
                    BookBrowser.menuLabels[tmpIData.count] = i + "";
                    paint();
                    Engine.repaintScreen();
                    Engine.sleepMs(50);
                    Engine.resetInput(false);

                }
            }
            if (KeyMap.matchesDirection(1, trcd)) {
                if (terminate)
                    return 4;
                tmpIData = (ItemData) items.elementAt(cIndex + yOff);
                if (tmpIData.level == 102) {
                    int i = TextUtil
                            .parseIntOrZero(BookBrowser.menuLabels[tmpIData.count]);
                    // Incrementing stops at the row's type value.
                    if (i < tmpIData.type)
                        i++;
                    BookBrowser.menuLabels[tmpIData.count] = i + "";
                    paint();
                    Engine.repaintScreen();
                    Engine.sleepMs(50);
                    Engine.resetInput(false);
                }
            }

            if (KeyMap.isActionKey(trcd) || checkDoubleTap()) {
                ItemData tsl = (ItemData) items.elementAt(cIndex + yOff);
                // Rows with a link only clear input here and do not return.
                if (tsl.link.length() == 0) {
                    switch (tsl.level) {
                        case 13: // '\r'
                            // Flips description between "0" and "1", then stores "2" for on or "1"
                            // for off in menuKeys.
                            if (tsl.description.startsWith("1"))
                                tsl.description = "0";
                            else
                                tsl.description = "1";
                            if (tsl.description.startsWith("1"))
                                BookBrowser.menuKeys[tsl.count] = "2";
                            else
                                BookBrowser.menuKeys[tsl.count] = "1";

                            Engine.resetInput(true);
                            paint();
                            drawScrollbar(displayBar, yOff, iVis);
                            BookReader.drawTopBar();
                            BookReader.drawBottomBar();
                            Engine.repaintScreen();
                            Engine.sleepMs(100);
                            break;

                        case 15: // '\017'
                            Engine.resetInput(true);
                            paint();
                            drawScrollbar(displayBar, yOff, iVis);
                            BookReader.drawTopBar();
                            BookReader.drawBottomBar();
                            Engine.repaintScreen();
                            Engine.sleepMs(100);
                            break;

                        case 100: // 'd'
                            StringList ts = new StringList();
                            ts.split(tsl.caption, '/');
                            int i = TextUtil.parseIntOrZero(tsl.description);
                            // Steps to the next choice and wraps to 0 after the last. For example,
                            // "a/b/c" at index 2 goes back to 0.
                            if (i < ts.size() - 1)
                                tsl.description = "" + (i + 1);
                            else
                                tsl.description = "0";
                            items.setElementAt(tsl, cIndex + yOff);
                            paint();
                            drawScrollbar(displayBar, yOff, iVis);
                            BookReader.drawTopBar();
                            BookReader.drawBottomBar();
                            Engine.repaintScreen();
                            Engine.sleepMs(100);
                            break;

                        default:
                            // Any other level without a link ends the menu as a selection.
                            return 1;
                    }
                    Engine.resetInput(true);
                } else {
                    Engine.resetInput(true);
                }
            }
            if (KeyMap.isLeftKey(trcd)) {
                paint();
                tmpIData = (ItemData) items.elementAt(cIndex + yOff);
                // The left key returns only for rows without a link, and only when a left label is
                // shown.
                if (tmpIData.link.length() != 0 || BookReader.leftLabel == null
                        || BookReader.leftLabel.length() <= 0) {
                } else {
                    if (cmdB) {
                    } else {
                        String retval = getSelectedValue();
                    }
                    return 1;
                }
            }
            if (KeyMap.isRightKey(trcd)) {
                paint();
                // The right key returns only when a right label is shown.
                if (BookReader.rightLabel == null
                        || BookReader.rightLabel.length() <= 0) {
                } else {
                    if (cmdB) {
                    } else {
                        String retval = getSelectedValue();
                    }
                    return 2;
                }
            }
            if (PointerCanvas.isPointerDown()) {
                int priorY = PointerCanvas.getTouchY();
                int nColors = 0;
                // The do/while runs again only through continue. While the pointer stays down it
                // polls every 50 ms. After more than 3 polls it is a drag: one step up or down,
                // then exit. If the pointer is released within the first 3 polls, it is a tap on a
                // row. If it is released on exactly the 3rd poll, neither action runs.
                do {
                    Engine.sleepMs(50);
                    if (PointerCanvas.isPointerDown()) {
                        if (++nColors <= 3)
                            continue;
                        int dY = priorY - PointerCanvas.getDragY();

                        if (dY > 0)
                            ListMenu.moveUp();
                        else
                            ListMenu.moveDown();
                        paint();
                        drawScrollbar(displayBar, yOff, iVis);
                        BookReader.drawTopBar();
                        BookReader.drawBottomBar();
                        Engine.repaintScreen();
                        Engine.sleepMs(100);
                        Engine.resetInput(true);
                    }
                    if (nColors < 3) {
                        handlePointer(PointerCanvas.getTouchX(),
                                PointerCanvas.getTouchY());
                        paint();
                        drawScrollbar(displayBar, yOff, iVis);
                        BookReader.drawTopBar();
                        BookReader.drawBottomBar();
                        Engine.repaintScreen();
                        Engine.sleepMs(100);
                    }
                    break;
                } while (true);
            }
            updateScrollAnimation();
            BookReader.animateScroll();
        } while (true);
    }
}

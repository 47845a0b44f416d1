import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class TextView {

    public static int originX;
    public static int originY;
    public static int width;
    public static int height;
    public static int topLine;
    public static int pixelOffset;
    public static int lineCount;
    public static int alignMode;
    public static Vector lines;

    private static boolean skipNext;
    private static int textLength;
    private static int currentChar;
    private static int backColor;
    private static int textColor;
    private static int tintA;
    private static int tintB;
    private static int tintC;
    private static int decoration;
    private static int spaceWidth;
    private static boolean hasBackground;
    private static boolean hasColor;
    private static boolean hasUnderline;
    private static Font font;

    static {
        new StringList();
    }

    public static void init() {
        Engine.loadFonts();
        font = MainCanvas.backGraphics.getFont();
        TextView.alignMode = 0;
        TextView.pixelOffset = 0;
        TextView.topLine = 0;
        TextView.originY = 0;
        TextView.originX = 0;
        TextView.width = Engine.getHeight();
        TextView.height = Engine.getWidth();
        TextView.lines = new Vector();
        TextView.lines.addElement(" ");
    }

    public static void setBounds(int x, int y, int width2, int height2) {
        TextView.originX = x;
        TextView.originY = y;
        TextView.width = width2;
        TextView.height = height2;
    }

    private static int countSpaces(String string) {
        int n = 0;
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) == ' ') {
                n++;
            }
        }
        return n;
    }

    public static void drawLine(String line, int x, int y) {
        MainCanvas.backGraphics.drawString(line, x, y, 20);
    }

    public static void drawLines(boolean useStyledText) {
        if (TextView.originX > 0) {
            getLineHeight();
        }
        if (TextView.originY + TextView.height < Engine.getWidth()) {
            getLineHeight();
        }
        int lineHeight = getLineHeight();
        int lastVisible = TextView.height / lineHeight + 1;
        int visibleCount = (TextView.lineCount - TextView.topLine < lastVisible + 1) ? (TextView.lineCount - TextView.topLine) : (lastVisible + 1);
        int i = 0;
        while (i < visibleCount) {
            if (i + TextView.topLine >= TextView.lines.size() | i + TextView.topLine < 0) {
                ++i;
                continue;
            }

            String currentLine = (String) TextView.lines.elementAt(i + TextView.topLine);
            int xOffset = 0;

            switch (TextView.alignMode) {
                case 1:
                    xOffset = (TextView.width - measureWidth(currentLine)) / 2;
                    break;
                case 2:
                    xOffset = TextView.width - measureWidth(currentLine);
                    break;
            }

            if (useStyledText) {
                drawStyled(currentLine, TextView.originX + xOffset,
                        TextView.originY + i * getLineHeight() - TextView.pixelOffset);
            } else {
                drawLine(currentLine, TextView.originX + xOffset,
                        TextView.originY + i * getLineHeight() - TextView.pixelOffset);
            }

            ++i;
        }
    }

    public static int getLineHeight() {
        return MainCanvas.backGraphics.getFont().getHeight();
    }

    public static int measureWidth(String string) {
        int length = string.length();
        int width = 0;
        for (int i = 0; i < length; ++i) {
            int ch = string.charAt(i);
            switch (ch) {
                case 5:
                    while (i < string.length() && string.charAt(i) != 61) {
                        ++i;
                    }
                    ++i;
                    break;
                case 7:
                    while (i < string.length() && string.charAt(i) != 61) {
                        ++i;
                    }
                    ++i;
                    break;
                case 15:
                    while (i < string.length() && string.charAt(i) != 61) {
                        ++i;
                    }
                    ++i;
                    break;
                case 21:
                case 22:
                    while (i < string.length() && string.charAt(i) > 47 && string.charAt(i) < 59) {
                        ++i;
                    }
                    ++i;
                    width += 24;
                    break;
                default:
                    i += controlCharLength(ch);
                    break;
            }
            if (ch > 31) {
                width += font.stringWidth(new String("") + (char) ch);
            }
        }
        return width;
    }

    public static int getScrollOffset() {
        return TextView.topLine * getLineHeight() + TextView.pixelOffset;
    }

    public static void scrollDown(int amount) {
        int offset = TextView.topLine * getLineHeight() + TextView.pixelOffset + amount;
        if (offset + TextView.height < (TextView.lineCount - 1) * getLineHeight()) {
            TextView.topLine = offset / getLineHeight();
            TextView.pixelOffset = offset - TextView.topLine * getLineHeight();
        } else if ((TextView.lineCount - 1) * getLineHeight() < TextView.height) {
            return;
        } else {
            offset = (TextView.lineCount - 1) * getLineHeight() - TextView.height;
            TextView.topLine = offset / getLineHeight();
            TextView.pixelOffset = offset - TextView.topLine * getLineHeight();
        }
    }

    public static void scrollUp(int amount) {
        int offset = TextView.topLine * getLineHeight() + TextView.pixelOffset - amount;
        if (offset > 0) {
            TextView.topLine = offset / getLineHeight();
            TextView.pixelOffset = offset - TextView.topLine * getLineHeight();
        } else {
            TextView.pixelOffset = 0;
            TextView.topLine = 0;
        }
    }

    // mode 0 replaces the text; any other mode appends to the last line
    public static int wrapText(String rawText, int mode) {
        Engine.loadFonts();
        font = MainCanvas.backGraphics.getFont();
        String padding = "";
        for (int i = 0; i < Engine.aticImage.getHeight() / Engine.fontHeight + 1; ++i) {
            padding = padding + '\r';
        }
        String wrappedText;
        if (mode == 0) {
            wrappedText = padding + rawText + padding + " ";
        } else {
            wrappedText = rawText;
        }

        Engine.collectGarbage();
        StringBuffer currentLine = new StringBuffer();
        StringBuffer currentWord = new StringBuffer();

        if (mode == 0) {
            TextView.lines.removeAllElements();
            TextView.lineCount = 0;
            TextView.pixelOffset = 0;
            TextView.topLine = 0;
        } else if (TextView.lines.size() > 0) {
            wrappedText = ((String) TextView.lines.elementAt(TextView.lines.size() - 1)).trim() + wrappedText;
            TextView.lines.removeElementAt(TextView.lines.size() - 1);
            --TextView.lineCount;
        }

        int textLen = wrappedText.length();
        int charWidth = 0;

        for (int i = 0; i < textLen; ++i) {
            char ch = wrappedText.charAt(i);
            currentLine.append(String.valueOf(ch));
            int lineWidth = measureWidth(currentLine.toString());

            if (lineWidth > TextView.width) {
                TextView.lines.addElement(currentLine.toString().substring(0, currentLine.length() - 1));
                i--;
                ++TextView.lineCount;
                currentLine = new StringBuffer();
                charWidth = 0;
            } else {
                if (charWidth + lineWidth > TextView.width) {
                    int nextIdx = i;
                    int nextChar = ch;
                    int totalWidth = lineWidth;
                    for (; nextIdx < textLen - 1 && nextChar != ' ' && nextChar != '\r' && nextChar != '\u0003'; nextChar = wrappedText.charAt(nextIdx)) {
                        nextIdx++;
                        totalWidth += measureWidth(String.valueOf((char) nextChar));
                    }
                    if (totalWidth >= TextView.width) {
                        TextView.lines.addElement(currentWord.toString() + currentLine.toString().substring(0, currentLine.length() - 1));
                        i--;
                        ++TextView.lineCount;
                        currentWord = new StringBuffer();
                        currentLine = new StringBuffer();
                    } else {
                        TextView.lines.addElement(currentWord.toString());
                        ++TextView.lineCount;
                        currentWord = new StringBuffer();
                    }
                    charWidth = 0;
                }

                if (ch == '\r' || ch == '\u0003') {
                    currentWord.append(currentLine.toString());
                    currentLine = new StringBuffer();
                    charWidth = 0;
                    TextView.lines.addElement(currentWord.toString());
                    ++TextView.lineCount;
                    currentWord = new StringBuffer();
                }

                if (ch == ' ') {
                    currentWord.append(currentLine.toString());
                    charWidth += lineWidth;
                    currentLine = new StringBuffer();
                }
            }
        }

        if (currentWord.length() > 0) {
            TextView.lines.addElement(currentWord.toString());
            ++TextView.lineCount;
        }

        if (currentLine.length() > 0) {
            TextView.lines.addElement(currentLine.toString());
            ++TextView.lineCount;
        }

        Engine.collectGarbage();
        return TextView.lineCount * getLineHeight();
    }

    // number of extra characters a control code consumes
    private static int controlCharLength(int ch) {
        switch (ch) {
            case 23:
                return 1;
            case 29:
                return 1;
            case 30:
                return 1;
            default:
                return 0;
        }
    }

    private static boolean isPrintable(String string) {
        int n = string.length();
        for (int i = 0; i < n; ++i) {
            if (string.charAt(i) < ' ') {
                return false;
            }
        }
        return true;
    }

    public static void drawStyled(String rawLine, int xPos, int yPos) {
        spaceWidth = measureWidth(" ");

        // plain lines spread their spaces unless setting 12 starts with "0"
        if (isPrintable(rawLine)) {
            if (RecordStorage.settings[12].startsWith("0")) {
                drawLine(rawLine, xPos, yPos);
                return;
            }
            int spaceCount = countSpaces(rawLine);
            if (spaceCount != 0) {
                spaceWidth = (TextView.width - measureWidth(rawLine)) / spaceCount;
            }
        }

        textLength = rawLine.length();
        backColor = 0;
        textColor = 0;
        decoration = 0;
        hasUnderline = false;
        hasColor = false;
        hasBackground = false;
        MainCanvas.backGraphics.getFont();

        for (int idx = 0; idx < textLength; ++idx) {
            currentChar = rawLine.charAt(idx);

            switch (currentChar) {
                case 9:
                case 10:
                case 20:
                    break;
                case 16:
                    skipNext = true;
                    break;
                case 1:
                    Engine.setFont(MainCanvas.backGraphics.getFont().getSize(), MainCanvas.backGraphics.getFont().getStyle() | 1);
                    break;
                case 2:
                    Engine.setFont(MainCanvas.backGraphics.getFont().getSize(), MainCanvas.backGraphics.getFont().getStyle() | 4);
                    break;
                case 30:
                    ++idx;
                    if (rawLine.charAt(idx) == '0') {
                        decoration = 1;
                    }
                    if (rawLine.charAt(idx) == '1') {
                        decoration = 2;
                    }
                    if (rawLine.charAt(idx) == '2') {
                        Engine.setFont(MainCanvas.backGraphics.getFont().getSize(), MainCanvas.backGraphics.getFont().getStyle() | 2);
                    }
                    break;
                case 11:
                    hasColor = true;
                    textColor = 255;
                    break;
                case 14:
                    hasColor = true;
                    textColor = 10066329;
                    break;
                case 12:
                    hasColor = true;
                    textColor = 16711680;
                    break;
                case 24:
                    hasColor = true;
                    textColor = 1736737;
                    break;
                case 17:
                    Engine.setFont(MainCanvas.backGraphics.getFont().getSize(), MainCanvas.backGraphics.getFont().getStyle() | 4);
                    hasColor = true;
                    textColor = 255;
                    break;
                case 25:
                    hasColor = true;
                    textColor = 3972607;
                    break;
                case 18:
                    Engine.setFont(MainCanvas.backGraphics.getFont().getSize(), MainCanvas.backGraphics.getFont().getStyle() | 4);
                    hasColor = true;
                    textColor = 255;
                    break;
                case 26:
                    hasColor = true;
                    textColor = 16744448;
                    break;
                case 3:
                    if (!skipNext) {
                        TextView.hasColor = false;
                        TextView.hasUnderline = false;
                        TextView.hasBackground = false;
                        decoration = 0;
                        textColor = 0;
                        Engine.loadFonts();
                    } else {
                        skipNext = false;
                        TextView.hasColor = false;
                        TextView.hasUnderline = false;
                        TextView.hasBackground = false;
                        decoration = 0;
                        textColor = 0;
                        Engine.loadFonts();
                    }
                    if (TextView.hasColor) {
                        MainCanvas.backGraphics.setColor(textColor);
                        break;
                    }
                    MainCanvas.backGraphics.setColor(Palette.swatches[BookReader.colorIndex].foreground);
                    break;
                case 31:
                    skipNext = false;
                    TextView.hasUnderline = false;
                    TextView.hasBackground = false;
                    decoration = 0;
                    textColor = 0;
                    Engine.loadFonts();
                    break;
                case 5:
                    TextView.hasBackground = true;
                    ++idx;
                    String ca = "";
                    while (rawLine.charAt(idx) != ':') {
                        ca += rawLine.charAt(idx++);
                    }
                    ++idx;
                    tintA = Integer.parseInt(ca);
                    ca = "";
                    while (rawLine.charAt(idx) != ':') {
                        ca += rawLine.charAt(idx++);
                    }
                    ++idx;
                    tintB = Integer.parseInt(ca);
                    ca = "";
                    while (rawLine.charAt(idx) != '=') {
                        ca += rawLine.charAt(idx++);
                    }
                    ++idx;
                    tintC = Integer.parseInt(ca);
                    --idx;
                    backColor = HudRenderer.packArgb(0, tintA, tintB, tintC);
                    break;
                case 7:
                    ++idx;
                    String ca2 = "";
                    while (rawLine.charAt(idx) != ':') {
                        ca2 += rawLine.charAt(idx++);
                    }
                    ++idx;
                    tintA = Integer.parseInt(ca2);
                    ca2 = "";
                    while (rawLine.charAt(idx) != ':') {
                        ca2 += rawLine.charAt(idx++);
                    }
                    ++idx;
                    tintB = Integer.parseInt(ca2);
                    ca2 = "";
                    while (rawLine.charAt(idx) != '=') {
                        ca2 += rawLine.charAt(idx++);
                    }
                    ++idx;
                    tintC = Integer.parseInt(ca2);
                    --idx;
                    MainCanvas.backGraphics.setColor(HudRenderer.packArgb(0, tintA, tintB, tintC));
                    MainCanvas.backGraphics.fillRect(TextView.originX, yPos, TextView.width, getLineHeight());
                    break;
                case 8:
                    MainCanvas.backGraphics.setColor(13421772);
                    MainCanvas.backGraphics.fillRect(TextView.originX, yPos, TextView.width, getLineHeight());
                    break;
                case 6:
                    TextView.hasUnderline = true;
                    MainCanvas.backGraphics.setColor(12637163);
                    MainCanvas.backGraphics.fillRect(TextView.originX, yPos, TextView.width, getLineHeight());
                    break;
                case 4:
                    TextView.hasBackground = true;
                    backColor = -4140053;
                    break;
                case 13:
                    if (!skipNext) {
                        TextView.hasColor = false;
                        TextView.hasUnderline = false;
                        TextView.hasBackground = false;
                        decoration = 0;
                        textColor = 0;
                        Engine.loadFonts();
                        break;
                    }
                    break;
                case 15:
                    hasColor = true;
                    ++idx;
                    String ca3 = "";
                    while (rawLine.charAt(idx) != ':') {
                        ca3 += rawLine.charAt(idx++);
                    }
                    ++idx;
                    tintA = Integer.parseInt(ca3);
                    ca3 = "";
                    while (rawLine.charAt(idx) != ':') {
                        ca3 += rawLine.charAt(idx++);
                    }
                    ++idx;
                    tintB = Integer.parseInt(ca3);
                    ca3 = "";
                    while (rawLine.charAt(idx) != '=') {
                        ca3 += rawLine.charAt(idx++);
                    }
                    ++idx;
                    tintC = Integer.parseInt(ca3);
                    --idx;
                    textColor = HudRenderer.packArgb(0, tintA, tintB, tintC);
                    break;
                case 28:
                    hasColor = true;
                    textColor = 16777215;
                    hasBackground = true;
                    backColor = 255;
                    break;
                case 27:
                    MainCanvas.backGraphics.setColor(10066329);
                    MainCanvas.backGraphics.setStrokeStyle(1);
                    HudRenderer.drawHLine(TextView.originX, yPos + getLineHeight() / 2, TextView.width + 3);
                    MainCanvas.backGraphics.setStrokeStyle(0);
                    MainCanvas.backGraphics.setColor(0);
                    break;
                case 21:
                    String code = rawLine.substring(idx + 1, rawLine.indexOf(" ", idx + 1));
                    if (code.startsWith("L")) {
                        ++idx;
                        break;
                    }
                    int l2 = code.length();
                    int imgId = HudRenderer.adjustValue(TextUtil.parseIntOrZero(code), 3);
                    idx += l2;
                    Font ft2 = MainCanvas.backGraphics.getFont();
                    Image aIcon = HudRenderer.getIcon(imgId);
                    Engine.collectGarbage();
                    int imgHeight = aIcon.getHeight();
                    int imgY = yPos - (imgHeight - ft2.getHeight()) / 2;
                    MainCanvas.backGraphics.drawImage(aIcon, xPos, imgY, 20);
                    xPos += aIcon.getWidth();
                    break;
                case 22:
                    int rightIndex = rawLine.indexOf(" ", idx + 1);
                    int frmId = HudRenderer.adjustValue(TextUtil.parseIntOrZero(rawLine.substring(idx + 1, rightIndex)), 2);
                    idx += rightIndex - idx;
                    Font ft = MainCanvas.backGraphics.getFont();
                    Image aFrame = HudRenderer.getFrameImage(frmId);
                    int frmHeight = aFrame.getHeight();
                    int offsetY = (frmHeight - ft.getHeight()) / 2;
                    MainCanvas.backGraphics.drawImage(aFrame, xPos, yPos - offsetY, 20);
                    xPos += aFrame.getWidth();
                    break;
                case 19:
                    ++idx;
                    String ca4 = "";
                    while (rawLine.charAt(idx) != ':') {
                        ca4 += rawLine.charAt(idx++);
                    }
                    ++idx;
                    int cb4 = TextUtil.parseIntOrZero(ca4);
                    ca4 = "";
                    while (rawLine.charAt(idx) != ':') {
                        ca4 += rawLine.charAt(idx++);
                    }
                    ++idx;
                    int cc4 = TextUtil.parseIntOrZero(ca4);
                    ca4 = "";
                    while (rawLine.charAt(idx) != ':') {
                        ca4 += rawLine.charAt(idx++);
                    }
                    ++idx;
                    int cd4 = HudRenderer.adjustValue(TextUtil.parseIntOrZero(ca4), 4);
                    try {
                        if ((cb4 < Engine.getHeight() - 20) & (cc4 < Engine.getWidth() - 20)) {
                            MainCanvas.backGraphics.drawImage(HudRenderer.cropImage(HudRenderer.icons[cd4], 0, 0, cb4, cc4), (Engine.getHeight() - cb4) / 2, yPos, 20);
                        } else {
                            MainCanvas.backGraphics.drawImage(HudRenderer.cropImage(HudRenderer.icons[cd4], 0, 0, cb4, cc4), Engine.getHeight() / 2, Engine.getWidth() / 2, 3);
                        }
                    } catch (Exception ie) {
                        // the picture is skipped if it cannot be drawn
                    }
                    break;
                case 23:
                    ++idx;
                    if (rawLine.charAt(idx) == '0') {
                        for (int i = 0; i < getLineHeight(); ++i) {
                            MainCanvas.backGraphics.setColor(13421772);
                            HudRenderer.drawHLine(TextView.originX, yPos + i, TextView.width - 40 + i);
                            MainCanvas.backGraphics.setColor(14540253);
                            HudRenderer.drawHLine(TextView.originX + TextView.width - 30 + i, yPos + i, TextView.originX + TextView.width - 40 + i);
                            MainCanvas.backGraphics.setColor(15658734);
                            HudRenderer.drawHLine(TextView.originX + TextView.width - 15 + i, yPos + i, TextView.originX + TextView.width - 25 + i);
                        }
                        break;
                    }
                    if (rawLine.charAt(idx) == '1') {
                        MainCanvas.backGraphics.setColor(13421772);
                        for (int i = 0; i < getLineHeight(); ++i) {
                            for (int xOff = TextView.originX - 10 + i; xOff < TextView.width + 10; xOff += 15) {
                                HudRenderer.drawHLine(xOff, yPos + i, xOff + 10);
                            }
                        }
                        break;
                    }
                    MainCanvas.backGraphics.setColor(16119260);
                    for (int i = 0; i < getLineHeight(); ++i) {
                        HudRenderer.drawHLine(TextView.originX, yPos + i, TextView.width - 40 + i);
                        HudRenderer.drawHLine(TextView.originX + TextView.width - 30 + i, yPos + i, TextView.originX + TextView.width - 40 + i);
                        HudRenderer.drawHLine(TextView.originX + TextView.width - 15 + i, yPos + i, TextView.originX + TextView.width - 25 + i);
                    }
                    break;
                case 32:
                    if (!skipNext) {
                        TextView.hasUnderline = false;
                        TextView.hasBackground = false;
                        decoration = 0;
                        textColor = Palette.swatches[BookReader.colorIndex].foreground;
                        Engine.loadFonts();
                    }
                    // a space is still drawn as an ordinary character
                default:
                    if (TextView.hasBackground) {
                        MainCanvas.backGraphics.setColor(backColor);
                        MainCanvas.backGraphics.fillRect(xPos, yPos, measureWidth(String.valueOf((char) currentChar)), getLineHeight());
                    }
                    if (decoration > 0) {
                        if (decoration == 1) {
                            HudRenderer.drawHLine(xPos, yPos + getLineHeight() / 2, xPos + measureWidth(String.valueOf((char) currentChar)));
                        }
                        if (decoration == 2) {
                            HudRenderer.drawHLine(xPos, yPos + getLineHeight() / 2 - 1, xPos + measureWidth(String.valueOf((char) currentChar)));
                            HudRenderer.drawHLine(xPos, yPos + getLineHeight() / 2 + 1, xPos + measureWidth(String.valueOf((char) currentChar)));
                        }
                    }
                    if (TextView.hasUnderline) {
                        MainCanvas.backGraphics.setColor(0);
                        HudRenderer.drawHLine(TextView.originX, yPos, TextView.width + 3);
                        HudRenderer.drawHLine(TextView.originX, yPos + getLineHeight() - 1, TextView.width + 3);
                    }
                    if (TextView.hasColor) {
                        MainCanvas.backGraphics.setColor(textColor);
                    } else {
                        MainCanvas.backGraphics.setColor(Palette.swatches[BookReader.colorIndex].foreground);
                    }
                    MainCanvas.backGraphics.drawString(String.valueOf((char) currentChar), xPos, yPos, 20);
                    if (currentChar != 32) {
                        xPos += measureWidth(String.valueOf((char) currentChar));
                    } else {
                        xPos += spaceWidth;
                    }
                    break;
            }
        }
    }
}

/*
 * Runs a small e-book reader. Startup loads resources and shows a splash screen, can resume the
 * book that was last open, then loops over a library list built from the "ar_books" record store,
 * which is seeded from a bundled list on first launch. Choosing a book opens a cover view with a
 * sliding option picker whose entries show chapters, the annotation or a contents list through
 * BookReader, or delete the book. The other soft key opens a main menu with settings, a browser,
 * help and about screens. All state lives in public static fields shared by every method, and
 * StringStore is one shared split buffer that each load or split overwrites.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds only static state and methods, so each screen reads the fields that the previous step left
 * behind. Screen positions use Engine.getHeight() as the horizontal extent and Engine.getWidth()
 * as the vertical one throughout.
 */
public final class BookApp {
    public static String indexUrl;
    /**
     * Base folder for a local book's resources such as cover, annotation, contents and chapter
     * files. It is given the same string as recordStoreName, the first record of the book's
     * seven-record block.
     */
    public static String bookDir;

    /**
     * True when the chosen book's type record starts with "1", meaning it was opened before. The
     * cover view then labels its first option textContinue instead of textRead.
     */
    public static boolean isRecordMode;
    /**
     * Row of the open book in the library. It is multiplied by 7 to address the book's record
     * block, so it must point at the open book whenever saveBookState runs. runMainLoop reuses it
     * for the main menu position and resets it to 0 when it returns.
     */
    public static int selectedIndex;
    /**
     * Vertical shift applied to option labels. runBookView sets it to (tab height - small font
     * size) / 2 so that a label sits centred in the tab strip.
     */
    public static int lineOffset;
    /**
     * Full-screen capture of the cover view. animateTextPair redraws it under each frame, and
     * closing a chapter restores the screen from it.
     */
    public static Image screenSnapshot;
    /**
     * rightTab, leftTab and their "Back" variants are the tab sprites at the two sides of the
     * option strip. The plain and back images swap sides depending on which way the label slides.
     */
    public static Sprite rightTab;
    public static Sprite leftTab;
    public static Sprite rightTabBack;
    public static Sprite leftTabBack;
    /**
     * Scroll position inside the current chapter. It is passed to BookReader.showBook, saved as
     * record 7 of the book's block, and reset to 0 whenever a new chapter starts.
     */
    public static int savedPosition;
    /**
     * Copy of the library row made after each library choice. The delete path uses it to find the
     * seven records to remove.
     */
    public static int pageOffset;
    /**
     * First line of the bundled books.lst, read only on first launch. It holds
     * title|author|store-name triplets separated by '|'.
     */
    public static String bookListText;

    public static String bookTitle;
    public static String bookAuthor;
    /**
     * "0" for a book never opened and "1" once it has been opened. The library list shows frame
     * image 0 or 1 according to this value.
     */
    public static String bookType;
    public static String recordStoreName;
    public static String bookId;
    /**
     * Tells where the book's data comes from. A value starting with "local" means bundled resource
     * files, one starting with "rms" means a record store named by recordStoreName, and any other
     * value yields error or empty text.
     */
    public static String bookSource;
    /**
     * Caption shown with a chapter. loadPageText fills it as a side effect, so it is only valid
     * after a page has been loaded.
     */
    public static String bookNote;

    static {
        indexUrl = "http://books.example/index4.php";
        isRecordMode = false;
        pageOffset = 0;
        bookNote = "";
    }

    /**
     * Fills the back buffer with Palette.textColor, draws the logo centred horizontally with its
     * bottom 80 pixels above the lower edge (anchor 33 is HCENTER|BOTTOM), and adds a caption. It
     * then runs the progress bar from 0 to 100 in steps of 10: 11 frames, 100 ms each, about 1.1
     * s.
     */
    private static void drawSplash() {
        final int width = MainCanvas.backBuffer.getWidth();
        final int imgHeight = MainCanvas.backBuffer.getHeight();
        MainCanvas.backGraphics.setColor(Palette.textColor);
        MainCanvas.backGraphics.fillRect(0, 0, width, imgHeight);
        final Image logo = ResourceLoader.loadImage("logo.png");
        MainCanvas.backGraphics.drawImage(logo, width / 2, imgHeight - 80, 33);
        MainCanvas.backGraphics.setColor(0);
        final String text = "Example Studio";
        MainCanvas.backGraphics.drawString(text, Engine.getHeight() / 2 - TextView.measureWidth(text) / 2, Engine.getWidth() - 50, 20);
        for (int i = 0; i < 101; i += 10) {
            MessageBar.progress = i;
            MessageBar.drawMessageBar("");
            Engine.repaintScreen();
            Engine.sleepMs(100);
        }
        Engine.repaintScreen();
    }

    /**
     * Draws an option label centred on x=n, with its baseline just above the tab strip and raised
     * by lineOffset. A label goes on a single line when it has no space or is narrower than the
     * screen minus both tab widths. Otherwise it is split at the space into two lines, placed half
     * a small font size above and below that baseline.
     */
    public static void drawTextLines(final String s, final int n) {
        if (s.indexOf(" ") == -1 | TextView.measureWidth(s) < Engine.getHeight() - BookApp.rightTab.getWidth() * 2) {
            MainCanvas.backGraphics.drawString(s, n, Engine.getWidth() - Engine.aticImage.getHeight() - 20 - BookApp.lineOffset, 33);
            return;
        }
        MainCanvas.backGraphics.drawString(TextUtil.substringBefore(s, " "), n, Engine.getWidth() - Engine.aticImage.getHeight() - 20 - BookApp.lineOffset - Engine.fontSmallSize / 2, 33);
        MainCanvas.backGraphics.drawString(TextUtil.substringAfter(s, " "), n, Engine.getWidth() - Engine.aticImage.getHeight() - 20 - BookApp.lineOffset + Engine.fontSmallSize / 2, 33);
    }

    /**
     * Slides the outgoing label s off and the incoming label s2 in across the cover snapshot, in
     * steps of 30 pixels. n > 0 moves both to the left and n <= 0 moves them to the right, and the
     * tab images swap accordingly. Example: horizontal size 240 gives id 251, so i takes the
     * values 0, 30, ..., 240 (9 frames). The last frame puts s2 at 120+251-240 = 131; the caller's
     * next redraw centres it exactly.
     */
    public static void animateTextPair(final String s, final String s2, final int n) {
        for (int id = Engine.getHeight() + 11, i = 0; i < id; i += 30) {
            MainCanvas.backGraphics.drawImage(BookApp.screenSnapshot, 0, 0, 20);
            MainCanvas.backGraphics.setColor(Palette.selectedTextColor);
            if (n > 0) {
                drawTextLines(s, Engine.getHeight() / 2 - i);
                drawTextLines(s2, Engine.getHeight() / 2 + id - i);
                BookApp.leftTabBack.paint(MainCanvas.backGraphics);
                BookApp.rightTab.paint(MainCanvas.backGraphics);
            } else {
                drawTextLines(s, Engine.getHeight() / 2 + i);
                drawTextLines(s2, Engine.getHeight() / 2 - id + i);
                BookApp.rightTabBack.paint(MainCanvas.backGraphics);
                BookApp.leftTab.paint(MainCanvas.backGraphics);
            }
            Engine.repaintScreen();
            Engine.sleepMs(5);
        }
    }

    /**
     * Main menu loop. It returns to the library only when showChoice reports something other than
     * 1; each other choice reruns the loop with a freshly built menu.
     */
    private static void runMainLoop() {
        BookApp.selectedIndex = 0;
        while (true) {
            ListMenu.reset();
            // Language block 1 stores menu entries as pairs: an even index is the shown label and
            // the next odd index is the value tested below. Entry n uses frame image 3+n.
            StringStore.loadLanguage(1);
            int n = 0;
            while (n < StringStore.count() / 2) {
                ListMenu.addItem(new ItemData(StringStore.stringAt(n * 2), "", StringStore.stringAt(n * 2 + 1), HudRenderer.getFrameImage(3 + n), 0, 0, 0, "", ""));
                ++n;
            }
            ListMenu.earlyLine = true;
            // Any result other than 1 leaves the menu. The selection and the cover snapshot are
            // cleared so the library starts fresh.
            if (BookReader.showChoice(Engine.textMenu, Engine.textSelect, Engine.textBack, 0, 0, BookApp.selectedIndex) != 1) {
                HudRenderer.drawHint(2);
                Engine.resetInput(false);
                ListMenu.reset();
                BookApp.selectedIndex = 0;
                BookApp.screenSnapshot = null;
                return;
            }
            HudRenderer.drawHint(1);
            Engine.resetInput(false);
            BookApp.selectedIndex = ListMenu.getSelectedIndex();
            Engine.log("" + BookApp.selectedIndex);
            final String selectedValue = ListMenu.getSelectedValue();
            // The action is chosen by the prefix of the selected value. After a sub-screen the
            // image transform and the soft-key labels are reset, because the sub-screens change
            // them.
            if (selectedValue.startsWith("sett")) {
                OptionsMenu.show();
                ImageTransform.setTransform(0);
                BookReader.leftLabel = Engine.textSelect;
                BookReader.rightLabel = Engine.textBack;
            }
            if (selectedValue.startsWith("down")) {
                new BookBrowser();
                BookBrowser.browseLibrary();
                ImageTransform.setTransform(0);
                BookReader.leftLabel = Engine.textSelect;
                BookReader.rightLabel = Engine.textBack;
            }
            // Help, about and the "ad" entry each load their own language block (2, 3, 4) and show
            // its first string as a book page, titled with the selected label.
            if (selectedValue.startsWith("help")) {
                StringStore.loadLanguage(2);
                BookReader.showBook(StringStore.stringAt(0), ListMenu.getSelectedLabel(), Engine.textReturn, "", false, 0);
                ImageTransform.setTransform(0);
                BookReader.leftLabel = Engine.textSelect;
                BookReader.rightLabel = Engine.textBack;
            }
            if (selectedValue.startsWith("about")) {
                StringStore.loadLanguage(3);
                BookReader.showBook(StringStore.stringAt(0), ListMenu.getSelectedLabel(), Engine.textReturn, "", false, 0);
                ImageTransform.setTransform(0);
                BookReader.leftLabel = Engine.textSelect;
                BookReader.rightLabel = Engine.textBack;
            }
            if (selectedValue.startsWith("ad")) {
                StringStore.loadLanguage(4);
                BookReader.showBook(StringStore.stringAt(0), ListMenu.getSelectedLabel(), Engine.textReturn, "", false, 0);
                ImageTransform.setTransform(0);
                BookReader.leftLabel = Engine.textSelect;
                BookReader.rightLabel = Engine.textBack;
            }
            if (selectedValue.startsWith("exit")) {
                Engine.exitApp();
            }
        }
    }

    /**
     * Cover and option view for the chosen book. The outer loop redraws the cover and rebuilds the
     * option list each time it is entered again, for example after leaving the contents list. The
     * method returns to startApp on a back key or after a delete.
     */
    private static void runBookView() throws IOException {
        ListMenu.items.elementAt(ListMenu.getSelectedIndex());
        BookApp.bookDir = ListMenu.getSelectedValue();
        while (true) {
            HudRenderer.drawBackground();
            // The cover is scaled in two passes that keep its aspect ratio. Example: a 300x400
            // cover on a screen 240 across is first limited to width 200, giving height
            // 400*200/300 = 266. If the vertical room is 200, the height becomes 200 and the width
            // 300*200/400 = 150.
            Image scaledImage = loadCover(BookApp.bookSource);
            int height = scaledImage.getHeight();
            int width;
            if ((width = scaledImage.getWidth()) > Engine.getHeight() - 40) {
                width = Engine.getHeight() - 40;
                height = scaledImage.getHeight() * width / scaledImage.getWidth();
            }
            if (height > Engine.getWidth() - 40 - Engine.fontSmallSize - Engine.aticImage.getHeight() - BookApp.leftTab.getHeight()) {
                height = Engine.getWidth() - 40 - Engine.fontSmallSize - Engine.aticImage.getHeight() - BookApp.leftTab.getHeight();
                width = scaledImage.getWidth() * height / scaledImage.getHeight();
            }
            scaledImage = Engine.scaleImage(scaledImage, width, height);
            MainCanvas.backGraphics.setColor(Palette.menuSelectedTextColor);
            final int n = Engine.getHeight() / 2;
            final int n2 = 20 + scaledImage.getHeight() / 2;
            // Grows a filled rectangle from the cover's centre in 10 steps of a tenth of its size
            // each. Step 10 matches the cover, which is drawn below at y=20 (anchor 17 is
            // TOP|HCENTER), so the centre n2 = 20 + height/2.
            int i = 1;
            while (i < 11) {
                MainCanvas.backGraphics.fillRect(n - scaledImage.getWidth() * i / 20, n2 - scaledImage.getHeight() * i / 20, scaledImage.getWidth() * i / 10, scaledImage.getHeight() * i / 10);
                Engine.repaintScreen();
                Engine.sleepMs(25);
                ++i;
            }
            MainCanvas.backGraphics.setColor(Palette.menuSelectionColor);
            // A rectangle 4 pixels larger, starting at y=18, forms a 2-pixel border around the
            // cover. The tap test further down reuses these bounds.
            MainCanvas.backGraphics.fillRect(Engine.getHeight() / 2 - scaledImage.getWidth() / 2 - 2, 18, scaledImage.getWidth() + 4, scaledImage.getHeight() + 4);
            MainCanvas.backGraphics.drawImage(scaledImage, Engine.getHeight() / 2, 20, 17);
            BookReader.leftLabel = Engine.textSelect;
            BookReader.rightLabel = Engine.textReturn;
            BookReader.drawBottomBar();
            Engine.repaintScreen();
            BookApp.screenSnapshot = ImageTransform.captureRegion(0, 0, Engine.getHeight(), Engine.getWidth());
            // The options are: index 0 is read or continue, then the strings of language block 5,
            // then delete only for "rms" books. The chosen index n3 is matched against 0 to 3
            // further down.
            StringStore.loadLanguage(5);
            int n3 = 0;
            final Vector<String> vector = new Vector<String>();
            if (BookApp.isRecordMode) {
                vector.addElement(Engine.textContinue);
            } else {
                vector.addElement(Engine.textRead);
            }
            int j = 0;
            while (j < StringStore.count()) {
                vector.addElement(StringStore.stringAt(j));
                ++j;
            }
            if (BookApp.bookSource.startsWith("rms")) {
                vector.addElement(Engine.textDelete);
            }
            // Transform 2 is Sprite.TRANS_MIRROR, so the left tabs face the opposite way to the
            // right ones. All four tabs sit just above the bottom bar at the screen edges.
            BookApp.leftTab.setTransform(2);
            BookApp.leftTab.setPosition(0, Engine.getWidth() - 20 - BookApp.rightTab.getHeight() - Engine.aticImage.getHeight());
            BookApp.leftTabBack.setTransform(2);
            BookApp.leftTabBack.setPosition(0, Engine.getWidth() - 20 - BookApp.rightTabBack.getHeight() - Engine.aticImage.getHeight());
            BookApp.rightTab.setPosition(Engine.getHeight() - BookApp.rightTab.getWidth(), Engine.getWidth() - 20 - BookApp.rightTab.getHeight() - Engine.aticImage.getHeight());
            BookApp.rightTabBack.setPosition(Engine.getHeight() - BookApp.rightTab.getWidth(), Engine.getWidth() - 20 - BookApp.rightTab.getHeight() - Engine.aticImage.getHeight());
            // Captures the bottom strip (tabs plus bar) once, so each redraw can repaint it at the
            // bottom edge (anchor 36 is BOTTOM|LEFT) before drawing the current label.
            final int n4 = Engine.aticImage.getHeight() + 20 + BookApp.rightTab.getHeight();
            final Image captureRegion = ImageTransform.captureRegion(0, Engine.getWidth() - n4, Engine.getHeight(), n4);
            BookApp.lineOffset = (BookApp.rightTab.getHeight() - Engine.fontSmallSize) / 2;
            // b2 marks that the label needs redrawing. It is set after each slide or return from a
            // sub-screen and cleared once the label is drawn.
            boolean b2 = true;
            while (true) {
                if (b2) {
                    MainCanvas.backGraphics.drawImage(captureRegion, 0, Engine.getWidth(), 36);
                    MainCanvas.backGraphics.setColor(Palette.selectedTextColor);
                    drawTextLines(vector.elementAt(n3), Engine.getHeight() / 2);
                    BookApp.leftTab.paint(MainCanvas.backGraphics);
                    BookApp.rightTab.paint(MainCanvas.backGraphics);
                    Engine.repaintScreen();
                    b2 = false;
                    Engine.resetInput(true);
                }
                int n5 = MainCanvas.lastKeyPressed;
                Engine.sleepMs(10);
                // Touch input is turned into key codes: a tap on the left tab gives 52 and on the
                // right tab 54 (the MIDP '4' and '6' key codes). A tap on the cover selects option
                // 0 with 53, the '5' key code.
                if (PointerCanvas.isPointerDown()) {
                    final int n6 = PointerCanvas.touchY;
                    final int n7 = PointerCanvas.touchX;
                    if (n6 > Engine.getWidth() - 20 - BookApp.rightTab.getHeight() - Engine.aticImage.getHeight() & n6 < Engine.getWidth() - 20 - Engine.aticImage.getHeight()) {
                        if (n7 < BookApp.rightTab.getWidth()) {
                            n5 = 52;
                        }
                        if (n7 > Engine.getHeight() - BookApp.rightTab.getWidth()) {
                            n5 = 54;
                        }
                    } else if (n7 > Engine.getHeight() / 2 - scaledImage.getWidth() / 2 - 2 & n6 > 18 & n7 < Engine.getHeight() / 2 - scaledImage.getWidth() / 2 - 2 + scaledImage.getWidth() + 4 & n6 < 18 + scaledImage.getHeight() + 4) {
                        n3 = 0;
                        n5 = 53;
                    }
                }
                if (KeyMap.matchesDirection(3, n5)) {
                    final String s = vector.elementAt(n3);
                    // Steps backward with wrap-around. Adding the size keeps the operand
                    // non-negative: with 4 options, index 0 becomes (4+0-1)%4 = 3.
                    n3 = (vector.size() + n3 - 1) % vector.size();
                    animateTextPair(s, vector.elementAt(n3), 1);
                    b2 = true;
                    Engine.resetInput(false);
                    Engine.sleepMs(100);
                }
                if (KeyMap.matchesDirection(1, n5)) {
                    final String s2 = vector.elementAt(n3);
                    // Steps forward with wrap-around: with 4 options, index 3 becomes (3+1)%4 = 0.
                    n3 = (n3 + 1) % vector.size();
                    animateTextPair(s2, vector.elementAt(n3), -1);
                    b2 = true;
                    Engine.resetInput(false);
                    Engine.sleepMs(100);
                }
                if (KeyMap.isRightKey(n5) | KeyMap.isBackKey(n5) | KeyMap.isPoundKey(n5)) {
                    Engine.resetInput(false);
                    ListMenu.reset();
                    HudRenderer.drawHint(2);
                    return;
                }
                if (KeyMap.isLeftKey(n5) | KeyMap.isActionKey(n5)) {
                    HudRenderer.drawHint(1);
                    Engine.resetInput(false);
                    // Reading loop. It saves the state, loads the chapter, and offers "next
                    // chapter" only when the following chapter exists. Result 1, or closing the
                    // last chapter, returns to the cover; result 2 moves to the next chapter and
                    // restarts at position 0.
                    if (n3 == 0) {
                        HudRenderer.drawBackground();
                        MainCanvas.backGraphics.drawImage(HudRenderer.getFrameImage(2), Engine.getHeight() / 2, Engine.getWidth() / 2, 3);
                        Engine.repaintScreen();
                        while (true) {
                            saveBookState();
                            final String pageText = loadPageText(BookApp.bookId, BookApp.bookSource);
                            boolean hasNextPage = true;
                            int n8;
                            // tryReadPage overwrites StringStore, so it must run after
                            // loadPageText has finished using that buffer. Passing bookId+1 tests
                            // whether the next chapter exists.
                            if (tryReadPage("" + (TextUtil.parseIntOrZero(BookApp.bookId) + 1), BookApp.bookSource)) {
                                n8 = BookReader.showBook(pageText, BookApp.bookNote, Engine.textReturn, Engine.textNextChapter, true, BookApp.savedPosition);
                            } else {
                                hasNextPage = false;
                                n8 = BookReader.showBook(pageText, BookApp.bookNote, Engine.textReturn, Engine.textClose, true, BookApp.savedPosition);
                            }
                            if (n8 == 1 | !hasNextPage) {
                                ImageTransform.setTransform(0);
                                BookReader.leftLabel = Engine.textSelect;
                                BookReader.rightLabel = Engine.textReturn;
                                Engine.selectFont(true);
                                MainCanvas.backGraphics.drawImage(BookApp.screenSnapshot, 0, 0, 20);
                                b2 = true;
                                break;
                            }
                            if (n8 == 2 & hasNextPage) {
                                HudRenderer.drawBackground();
                                MainCanvas.backGraphics.drawImage(HudRenderer.getFrameImage(2), Engine.getHeight() / 2, Engine.getWidth() / 2, 3);
                                Engine.repaintScreen();
                                BookApp.bookId = "" + (TextUtil.parseIntOrZero(BookApp.bookId) + 1);
                                BookApp.savedPosition = 0;
                            }
                        }
                    }
                    // Shows the annotation over a snapshot of the current screen, then restores
                    // that snapshot along with the bottom bar.
                    if (n3 == 1) {
                        final Image snapshot2 = ImageTransform.captureRegion(0, 0, Engine.getHeight(), Engine.getWidth());
                        BookReader.showBook(loadAnnotation(BookApp.bookSource), Engine.textAnnotation, Engine.textReturn, "", true, 0);
                        ImageTransform.setTransform(0);
                        BookReader.leftLabel = Engine.textSelect;
                        BookReader.rightLabel = Engine.textReturn;
                        Engine.selectFont(true);
                        MainCanvas.backGraphics.drawImage(snapshot2, 0, 0, 20);
                        BookReader.drawBottomBar();
                        Engine.repaintScreen();
                    }
                    if (n3 == 2) {
                        final Image snapshot2 = ImageTransform.captureRegion(0, 0, Engine.getHeight(), Engine.getWidth());
                        // Builds the contents menu from lines split on tabs. Field 1, with '\r'
                        // turned into a space, is the shown label and field 0 is the item value.
                        // Menu row k-1 stands for line k, so the selected index is the chapter
                        // number that loadPageText expects.
                        StringStore.split(loadContents(BookApp.bookSource), '\n');
                        ListMenu.reset();
                        final StringList splitter = new StringList();
                        // Line 0 of the contents is a placeholder entry, chapters start at line 1.
                        for (int k = 1; k < StringStore.count(); k++) {
                            splitter.split(StringStore.stringAt(k), '\t');
                            ListMenu.addItem(new ItemData(splitter.get(1).replace('\r', ' '), "", splitter.get(0), HudRenderer.getFrameImage(0), 0, 0, 0, "", ""));
                        }
                        final int choice;
                        // Choosing a chapter runs the same reading loop but always starts at
                        // position 0. Result 2 breaks out of the key loop, so the outer loop
                        // redraws the cover and selects option 0 again.
                        if ((choice = BookReader.showChoice(Engine.textContents, Engine.textSelect, Engine.textReturn, 0, 0, 0)) == 1) {
                            HudRenderer.drawBackground();
                            MainCanvas.backGraphics.drawImage(HudRenderer.getFrameImage(2), Engine.getHeight() / 2, Engine.getWidth() / 2, 3);
                            Engine.repaintScreen();
                            BookApp.bookId = "" + ListMenu.getSelectedIndex();
                            BookApp.savedPosition = 0;
                            while (true) {
                                saveBookState();
                                final String pageText2 = loadPageText(BookApp.bookId, BookApp.bookSource);
                                boolean hasNextPage2 = true;
                                int showBook2;
                                if (tryReadPage("" + (TextUtil.parseIntOrZero(BookApp.bookId) + 1), BookApp.bookSource)) {
                                    showBook2 = BookReader.showBook(pageText2, BookApp.bookNote, Engine.textReturn, Engine.textNextChapter, true, 0);
                                } else {
                                    hasNextPage2 = false;
                                    showBook2 = BookReader.showBook(pageText2, BookApp.bookNote, Engine.textReturn, Engine.textClose, true, 0);
                                }
                                if (showBook2 == 1 | !hasNextPage2) {
                                    ImageTransform.setTransform(0);
                                    Engine.selectFont(true);
                                    MainCanvas.backGraphics.drawImage(snapshot2, 0, 0, 20);
                                    Engine.repaintScreen();
                                    break;
                                }
                                if (showBook2 == 2 & hasNextPage2) {
                                    HudRenderer.drawBackground();
                                    MainCanvas.backGraphics.drawImage(HudRenderer.getFrameImage(2), Engine.getHeight() / 2, Engine.getWidth() / 2, 3);
                                    Engine.repaintScreen();
                                    BookApp.bookId = "" + (TextUtil.parseIntOrZero(BookApp.bookId) + 1);
                                }
                            }
                        } else if (choice == 2) {
                            break;
                        }
                        BookReader.leftLabel = Engine.textSelect;
                        BookReader.rightLabel = Engine.textReturn;
                    }
                    // Deletes the book at row pageOffset. All "ar_books" records are copied into a
                    // vector (record k lands at index k-1), the store is dropped, the book's seven
                    // entries at index pageOffset*7 are removed, and the rest are written back in
                    // order. Example: pageOffset 2 removes records 15 to 21. The book's own store
                    // is deleted and setting 14 is cleared so the book is not resumed at startup.
                    if (n3 == 3) {
                        final Vector<String> records = new Vector<String>();
                        RecordStorage.openStore("ar_books");
                        final int recordCount = RecordStorage.nextRecordId();
                        Engine.log("RMS LEN = " + recordCount);
                        for (int k = 1; k < recordCount; k++) {
                            records.addElement(RecordStorage.readString(k));
                        }
                        RecordStorage.closeStore();
                        RecordStorage.deleteStore("ar_books");
                        for (int k = 0; k < 7; k++) {
                            records.removeElementAt(BookApp.pageOffset * 7);
                        }
                        RecordStorage.deleteStore(BookApp.recordStoreName);
                        RecordStorage.setSetting(14, "");
                        RecordStorage.openStore("ar_books");
                        for (int k = 0; k < records.size(); k++) {
                            RecordStorage.appendString(records.elementAt(k));
                        }
                        RecordStorage.closeStore();
                        Engine.resetInput(false);
                        BookApp.selectedIndex = 0;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Tests whether the contents of source s2 has a line for chapter s, that is line s+1. It
     * returns false if loading, splitting or reading that line throws. It overwrites StringStore
     * as a side effect.
     */
    private static boolean tryReadPage(final String s, final String s2) {
        try {
            StringStore.split(loadContents(s2), '\n');
            StringStore.stringAt(TextUtil.parseIntOrZero(s) + 1);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns the text of chapter s and sets bookNote. For "local", line s+1 of the contents
     * splits on tabs into a file stem and a note, and the chapter is read from bookDir/stem.txt.
     * For "rms", the text is record s*3+7 and the note record s*3+6. A missing line or empty text
     * gives Engine.textError.
     */
    private static String loadPageText(final String s, final String s2) {
        if (s2.startsWith("local")) {
            StringStore.split(loadContents(s2), '\n');
            String stringAt;
            try {
                stringAt = StringStore.stringAt(TextUtil.parseIntOrZero(s) + 1);
            } catch (Exception ex) {
                return Engine.textError;
            }
            StringStore.split(stringAt, '\t');
            final String stringAt2 = StringStore.stringAt(0);
            BookApp.bookNote = StringStore.stringAt(1).replace('\r', ' ');
            return TextCodec.normalizeCodepage(ResourceLoader.readText(BookApp.bookDir + "/" + stringAt2 + ".txt"));
        }
        if (s2.startsWith("rms")) {
            Engine.log("LOOKING FOR " + s + " IN " + BookApp.recordStoreName);
            RecordStorage.openStore(BookApp.recordStoreName);
            RecordStorage.nextRecordId();
            String text = RecordStorage.readString(TextUtil.parseIntOrZero(s) * 3 + 7);
            BookApp.bookNote = RecordStorage.readString(TextUtil.parseIntOrZero(s) * 3 + 6);
            RecordStorage.closeStore();
            if (text.length() == 0) {
                text = Engine.textError;
            }
            return text;
        }
        return "LOADING ERROR";
    }

    /**
     * For "local" the annotation is bookDir/annotation.txt, for "rms" it is record 4 of the book's
     * store, and any other source gives an empty string.
     */
    private static String loadAnnotation(final String s) {
        if (s.startsWith("local")) {
            return TextCodec.normalizeCodepage(ResourceLoader.readText(BookApp.bookDir + "/annotation.txt"));
        }
        if (s.startsWith("rms")) {
            RecordStorage.openStore(BookApp.recordStoreName);
            final String string = RecordStorage.readString(4);
            RecordStorage.closeStore();
            return string;
        }
        return "";
    }

    private static String loadContents(final String s) {
        if (s.startsWith("local")) {
            return TextCodec.normalizeCodepage(ResourceLoader.readText(BookApp.bookDir + "/contents.txt"));
        }
        if (s.startsWith("rms")) {
            RecordStorage.openStore(BookApp.recordStoreName);
            final int n = (RecordStorage.nextRecordId() - 5) / 3;
            final StringBuffer sb = new StringBuffer();
            sb.append("0" + "\t" + " " + "\r\n");
            for (int i = 0; i < n; ++i) {
                sb.append(RecordStorage.readString(i * 3 + 5));
                sb.append("\t ");
                sb.append(RecordStorage.readString(i * 3 + 6));
                sb.append("\r\n");
            }
            RecordStorage.closeStore();
            return sb.toString();
        }
        return "";
    }

    /**
     * For a local book the cover files are tried in the order jpg, png, gif, jpeg, bmp, and an
     * image 1 pixel high counts as not found. An "rms" book decodes record 3 using the integers
     * parsed from records 1 and 2. If nothing is set, the bundled /cover.jpg is used.
     */
    private static Image loadCover(final String s) {
        Image image = null;
        try {
            if (s.startsWith("local")) {
                image = ResourceLoader.loadImage(BookApp.bookDir + "/cover.jpg");
                if (image.getHeight() == 1) {
                    image = ResourceLoader.loadImage(BookApp.bookDir + "/cover.png");
                }
                if (image.getHeight() == 1) {
                    image = ResourceLoader.loadImage(BookApp.bookDir + "/cover.gif");
                }
                if (image.getHeight() == 1) {
                    image = ResourceLoader.loadImage(BookApp.bookDir + "/cover.jpeg");
                }
                if (image.getHeight() == 1) {
                    image = ResourceLoader.loadImage(BookApp.bookDir + "/cover.bmp");
                }
            }
            if (s.startsWith("rms")) {
                RecordStorage.openStore(BookApp.recordStoreName);
                image = RecordStorage.loadImage(3, TextUtil.parseIntOrZero(RecordStorage.readString(1)), TextUtil.parseIntOrZero(RecordStorage.readString(2)));
                RecordStorage.closeStore();
            }
            if (image == null) {
                image = Image.createImage("/cover.jpg");
            }
        } catch (Exception ex) {}
        return image;
    }

    // Each book occupies seven records in "ar_books"; the reading position is also mirrored into the settings.
    private static void saveBookState() {
        // Records 4 and 7 of the book's block hold the chapter and the position. Settings 14 to 16
        // hold the row, chapter and position that startApp reads back to resume.
        RecordStorage.openStore("ar_books");
        RecordStorage.updateString(BookApp.bookId, BookApp.selectedIndex * 7 + 4);
        RecordStorage.updateString("" + BookApp.savedPosition, BookApp.selectedIndex * 7 + 7);
        RecordStorage.closeStore();
        RecordStorage.openStore("ar-set");
        RecordStorage.setSetting(14, "" + BookApp.selectedIndex);
        RecordStorage.setSetting(15, BookApp.bookId);
        RecordStorage.setSetting(16, "" + BookApp.savedPosition);
        RecordStorage.closeStore();
    }

    /**
     * Entry point. It sets up the graphics and resources, resumes the last book if one is
     * recorded, and then loops forever between the library list, the book view and the main menu.
     */
    public static void startApp() throws IOException {
        ImageTransform.setTransform(0);
        PointerCanvas.createCanvas();
        RecordStorage.loadSettings();
        Engine.loadResources();
        TextView.init();
        HudRenderer.loadArrow();
        HudRenderer.background = ListMenu.createSolidImage(TextUtil.max(Engine.getHeight(), Engine.getWidth()), 1, -1442840576);
        // Each tab sprite loads its own image instance, so the left and right sprites can carry
        // different transforms and positions.
        BookApp.rightTab = new Sprite(ResourceLoader.loadImage("tab.png"));
        BookApp.leftTab = new Sprite(ResourceLoader.loadImage("tab.png"));
        BookApp.rightTabBack = new Sprite(ResourceLoader.loadImage("tab2.png"));
        BookApp.leftTabBack = new Sprite(ResourceLoader.loadImage("tab2.png"));
        MessageBar.barImage = ResourceLoader.loadImage("progress.png");
        // A progress bar wider than the screen is scaled to 40 pixels less than the screen width,
        // keeping its height.
        if (MessageBar.barImage.getWidth() > Engine.getHeight()) {
            MessageBar.barImage = Engine.scaleImage(MessageBar.barImage, Engine.getHeight() - 40, MessageBar.barImage.getHeight());
        }
        MessageBar.resetOffset();
        Palette.initSwatches();
        ListMenu.initialize();
        drawSplash();
        new GameScreen();
        TextUtil.fillArray(HudRenderer.iconUrls, "");
        TextUtil.fillArray(BookBrowser.menuLabels, "");
        HudRenderer.loadIcon("local://iconpack.png", 1);
        ListMenu.toggleImages[0] = HudRenderer.getFrameImage(10);
        ListMenu.toggleImages[1] = HudRenderer.getFrameImage(11);
        // A non-empty setting 13 names a record store that is deleted at startup, and the setting
        // is then cleared.
        if (RecordStorage.settings[13].length() > 0) {
            RecordStorage.deleteStore(RecordStorage.settings[13]);
            RecordStorage.setSetting(13, "");
        }
        // Resume the book that was open when the application was last closed.
        if (RecordStorage.settings[14].length() > 0) {
            RecordStorage.openStore("ar_books");
            BookApp.selectedIndex = TextUtil.parseIntOrZero(RecordStorage.settings[14]);
            // Reads the book's block at row selectedIndex*7 and marks it opened (record 3 set to
            // "1"). The chapter and position come from settings 15 and 16, which may be newer than
            // the record block.
            BookApp.bookDir = (BookApp.recordStoreName = RecordStorage.readString(BookApp.selectedIndex * 7 + 1));
            BookApp.bookSource = RecordStorage.readString(BookApp.selectedIndex * 7 + 2);
            RecordStorage.updateString("1", BookApp.selectedIndex * 7 + 3);
            BookApp.bookType = "1";
            BookApp.isRecordMode = true;
            BookApp.bookId = RecordStorage.settings[15];
            BookApp.bookTitle = RecordStorage.readString(BookApp.selectedIndex * 7 + 5);
            BookApp.bookAuthor = RecordStorage.readString(BookApp.selectedIndex * 7 + 6);
            BookApp.savedPosition = TextUtil.parseIntOrZero(RecordStorage.settings[16]);
            RecordStorage.closeStore();
            boolean b;
            int n;
            do {
                saveBookState();
                final String pageText = loadPageText(BookApp.bookId, BookApp.bookSource);
                b = true;
                if (tryReadPage("" + (TextUtil.parseIntOrZero(BookApp.bookId) + 1), BookApp.bookSource)) {
                    n = BookReader.showBook(pageText, BookApp.bookNote, Engine.textReturn, Engine.textNextChapter, true, BookApp.savedPosition);
                } else {
                    b = false;
                    n = BookReader.showBook(pageText, BookApp.bookNote, Engine.textReturn, Engine.textClose, true, BookApp.savedPosition);
                }
                // After moving to the next chapter, the new id is checked again. If that chapter
                // does not exist, the id steps back so the saved state never points past the last
                // chapter. The loop ends on result 1 or after the last chapter is closed.
                if (n == 2 & b) {
                    HudRenderer.drawBackground();
                    MainCanvas.backGraphics.drawImage(HudRenderer.getFrameImage(2), Engine.getHeight() / 2, Engine.getWidth() / 2, 3);
                    Engine.repaintScreen();
                    BookApp.bookId = "" + (TextUtil.parseIntOrZero(BookApp.bookId) + 1);
                    BookApp.savedPosition = 0;
                    if (!tryReadPage(BookApp.bookId, BookApp.bookSource)) {
                        BookApp.bookId = "" + (TextUtil.parseIntOrZero(BookApp.bookId) - 1);
                    }
                }
            } while (!(n == 1 | !b));
        }
        while (true) {
            RecordStorage.openStore("ar_books");
            BookApp.bookType = "0";
            ListMenu.reset();
            int n2;
            int n3;
            // A next record id of 1 means the store is empty, because record IDs start at 1.
            // Otherwise there are (nextRecordId - 1) / 7 books, each in seven consecutive records.
            if (RecordStorage.nextRecordId() == 1) {
                // First launch: seed the library from the bundled book list.
                n2 = 1;
                ResourceLoader.openResource("books.lst");
                // Only the first line of books.lst is read. Its '|'-separated fields come in
                // triplets: title, author, store name. Example: 6 fields give 2 books, written as
                // records 1 to 14.
                BookApp.bookListText = ResourceLoader.readLine(0, true);
                BookApp.bookId = "1";
                StringStore.split(BookApp.bookListText, '|');
                n3 = StringStore.count() / 3;
            } else {
                n3 = (RecordStorage.nextRecordId() - 1) / 7;
                n2 = 0;
            }
            for (int i = 0; i < n3; ++i) {
                if (n2 != 0) {
                    BookApp.bookTitle = TextCodec.normalizeCodepage(StringStore.stringAt(i * 3));
                    BookApp.bookAuthor = TextCodec.normalizeCodepage(StringStore.stringAt(i * 3 + 1));
                    BookApp.recordStoreName = StringStore.stringAt(i * 3 + 2);
                    // Seeding writes a block of seven records: store name, "local", type "0",
                    // chapter "0", title, author, position "0". The loop then reads the block
                    // straight back like any existing book.
                    RecordStorage.appendString(BookApp.recordStoreName);
                    RecordStorage.appendString("local");
                    RecordStorage.appendString("0");
                    RecordStorage.appendString("0");
                    RecordStorage.appendString(BookApp.bookTitle);
                    RecordStorage.appendString(BookApp.bookAuthor);
                    RecordStorage.appendString("0");
                }
                BookApp.recordStoreName = RecordStorage.readString(i * 7 + 1);
                BookApp.bookSource = RecordStorage.readString(i * 7 + 2);
                BookApp.bookType = RecordStorage.readString(i * 7 + 3);
                BookApp.bookId = RecordStorage.readString(i * 7 + 4);
                BookApp.bookTitle = RecordStorage.readString(i * 7 + 5);
                BookApp.bookAuthor = RecordStorage.readString(i * 7 + 6);
                BookApp.savedPosition = TextUtil.parseIntOrZero(RecordStorage.readString(i * 7 + 7));
                ListMenu.addItem(new ItemData(BookApp.bookTitle, BookApp.bookAuthor, BookApp.recordStoreName, BookApp.bookType.startsWith("0") ? HudRenderer.getFrameImage(0) : HudRenderer.getFrameImage(1), 0, 8, 0, "", ""));
            }
            RecordStorage.closeStore();
            ListMenu.earlyLine = true;
            int n4;
            // With no books, the four lines of language block 7 are shown over swatch 0, and the
            // loop waits for the right key. It then acts as if result 2 was chosen and opens the
            // main menu.
            if (ListMenu.getItemCount() != 0) {
                n4 = BookReader.showChoice(Engine.textMyBooks, Engine.textSelect, Engine.textMenu, 0, 0, BookApp.selectedIndex);
                BookApp.selectedIndex = ListMenu.getSelectedIndex();
                BookApp.pageOffset = BookApp.selectedIndex;
            } else {
                StringStore.loadLanguage(7);
                BookReader.colorIndex = 0;
                MainCanvas.backGraphics.setColor(Palette.swatches[0].background);
                BookReader.fillBackground();
                for (int j = 0; j < 4; ++j) {
                    Engine.loadFonts();
                    MainCanvas.backGraphics.setColor(Palette.swatches[0].foreground);
                    TextView.drawStyled(StringStore.stringAt(j), Engine.getHeight() / 2 - TextView.measureWidth(StringStore.stringAt(j)) / 2, Engine.getWidth() / 2 - Engine.fontSmallSize * 2 + j * Engine.fontSmallSize);
                }
                HudRenderer.barHeight = 32;
                BookReader.leftLabel = "";
                BookReader.rightLabel = Engine.textMenu;
                Engine.selectFont(true);
                BookReader.drawBottomBar();
                BookReader.title = Engine.textMyBooks;
                BookReader.drawTopBar();
                Engine.repaintScreen();
                while (!KeyMap.isRightKey(MainCanvas.lastKeyPressed)) {
                    Engine.sleepMs(10);
                }
                n4 = 2;
            }
            // Result 1 loads the chosen book's block, sets isRecordMode from its type, and marks
            // the book as opened before showing the cover view. Result 2 opens the main menu
            // unless ListMenu.exit is set.
            if (n4 == 1) {
                RecordStorage.openStore("ar_books");
                BookApp.recordStoreName = RecordStorage.readString(BookApp.selectedIndex * 7 + 1);
                BookApp.bookSource = RecordStorage.readString(BookApp.selectedIndex * 7 + 2);
                BookApp.bookType = RecordStorage.readString(BookApp.selectedIndex * 7 + 3);
                if (BookApp.bookType.startsWith("1")) {
                    BookApp.isRecordMode = true;
                } else {
                    BookApp.isRecordMode = false;
                }
                RecordStorage.updateString("1", BookApp.selectedIndex * 7 + 3);
                BookApp.bookId = RecordStorage.readString(BookApp.selectedIndex * 7 + 4);
                BookApp.bookTitle = RecordStorage.readString(BookApp.selectedIndex * 7 + 5);
                BookApp.bookAuthor = RecordStorage.readString(BookApp.selectedIndex * 7 + 6);
                BookApp.savedPosition = TextUtil.parseIntOrZero(RecordStorage.readString(BookApp.selectedIndex * 7 + 7));
                RecordStorage.closeStore();
                HudRenderer.drawHint(1);
                runBookView();
            } else if (n4 == 2 & !ListMenu.exit) {
                HudRenderer.drawHint(2);
                runMainLoop();
            }
        }
    }
}

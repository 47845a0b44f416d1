/*
 * Drives the online library browser. browseLibrary walks three server menu levels (parts, genres,
 * books) through loadMenu, which fetches a newline-separated menu response, fills ListMenu and
 * returns the user's choice code. Picking a book fetches its book menu and passes the downloaded
 * cover to showCover, which offers download, info or leave. A download writes the cover, the info
 * text and the content blocks into a record store, may ask for an SMS payment, and then registers
 * the book in ar_books. Engine.getHeight() serves as the horizontal extent and Engine.getWidth()
 * as the vertical one throughout.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BookBrowser {
    public static String[] menuLabels = new String[10];
    public static int currentPage, totalPages;
    public static String pendingUrl;
    public static String[] menuKeys = new String[10];
    /**
     * Copied from the chosen ListMenu item in browseLibrary; bookPath + bookTitle is hashed to
     * name the book's record store.
     */
    public static String bookId, bookTitle, bookPath;

    /**
     * Blocks until the user leaves, cancels a download or finishes one, so the caller can reload
     * the book list right after it returns.
     */
    private static void showCover(Image coverArt) {
        HudRenderer.drawBackground();
        int artHeight = coverArt.getHeight();
        int artWidth = coverArt.getWidth();
        // Fits the cover to the horizontal extent minus 40 while keeping its aspect ratio, e.g. a
        // 300x400 cover with a 240 extent becomes 200 wide and 400*200/300 = 266 high.
        if (artWidth > Engine.getHeight() - 40) { artWidth = Engine.getHeight() - 40; artHeight = coverArt.getHeight() * artWidth / coverArt.getWidth(); }
        // Then caps the height at the vertical extent minus the margin, small font, atic image and
        // tab height, rescaling the width by the same ratio.
        if (artHeight > Engine.getWidth() - 40 - Engine.fontSmallSize - Engine.aticImage.getHeight() - BookApp.leftTab.getHeight()) { artHeight = Engine.getWidth() - 40 - Engine.fontSmallSize - Engine.aticImage.getHeight() - BookApp.leftTab.getHeight(); artWidth = coverArt.getWidth() * artHeight / coverArt.getHeight(); }
        Image covArt = Engine.scaleImage(coverArt, artWidth, artHeight);
        MainCanvas.backGraphics.setColor(Palette.menuSelectedTextColor);
        int halfWidth  = Engine.getHeight() / 2;
        // Vertical centre of the cover area, since the cover is drawn with its top at y 20.
        int halfHeight = 20 + covArt.getHeight() / 2;
        // grow a frame from the centre of the cover area
        for (int i = 1; i < 11; i++) {
            // Step i draws a centred rectangle i/10 of the cover's size, e.g. a 200-wide cover
            // gives 100 wide at i = 5 and full size at i = 10.
            MainCanvas.backGraphics.fillRect(halfWidth  - covArt.getWidth()  * i / 20,
                                             halfHeight - covArt.getHeight() * i / 20,
                                             covArt.getWidth()  * i / 10,
                                             covArt.getHeight() * i / 10);
            Engine.repaintScreen();
            Engine.sleepMs(25);
        }
        MainCanvas.backGraphics.setColor(Palette.menuSelectionColor);
        // The fill starts 2 pixels above and left of the cover and is 4 pixels larger, leaving a
        // 2-pixel border around the image drawn at y 20.
        MainCanvas.backGraphics.fillRect(Engine.getHeight() / 2 - covArt.getWidth() / 2 - 2, 18, covArt.getWidth() + 4, covArt.getHeight() + 4);
        MainCanvas.backGraphics.drawImage(covArt, Engine.getHeight() / 2, 20, Graphics.HCENTER | Graphics.TOP);
        BookReader.leftLabel = Engine.textSelect;
        BookReader.rightLabel = Engine.textBack;
        BookReader.drawBottomBar();
        Engine.repaintScreen();
        // The whole screen with cover and bottom bar is kept in BookApp.screenSnapshot.
        BookApp.screenSnapshot = ImageTransform.captureRegion(0, 0, Engine.getHeight(), Engine.getWidth());
        // Language set 9 supplies the menu entries; index 0 downloads, 1 shows info and 2 leaves,
        // as the branches below handle them.
        StringStore.loadLanguage(9);
        int menuSel = 0;
        Vector<String> menuItems = new Vector<String>();
        for (int mi = 0; mi < StringStore.count(); mi++) menuItems.addElement(StringStore.stringAt(mi));
        BookApp.leftTab.setTransform(2);
        // Both tabs sit on the band just above the atic image and a 20-pixel gap, left at x 0 and
        // right flush with the right edge.
        BookApp.leftTab.setPosition(0, Engine.getWidth() - 20 - BookApp.rightTab.getHeight() - Engine.aticImage.getHeight());
        BookApp.leftTabBack.setTransform(2);
        BookApp.leftTabBack.setPosition(0, Engine.getWidth() - 20 - BookApp.rightTabBack.getHeight() - Engine.aticImage.getHeight());
        BookApp.rightTab.setPosition(Engine.getHeight() - BookApp.rightTab.getWidth(), Engine.getWidth() - 20 - BookApp.rightTab.getHeight() - Engine.aticImage.getHeight());
        BookApp.rightTabBack.setPosition(Engine.getHeight() - BookApp.rightTab.getWidth(), Engine.getWidth() - 20 - BookApp.rightTab.getHeight() - Engine.aticImage.getHeight());
        int barHeight = Engine.aticImage.getHeight() + 20 + BookApp.rightTab.getHeight();
        // The bottom band is saved once so each redraw can wipe the previous label by drawing this
        // image back.
        Image savedBar = ImageTransform.captureRegion(0, Engine.getWidth() - barHeight, Engine.getHeight(), barHeight);
        // Centres small-font text in the tab height, e.g. a 30-pixel tab and 14-pixel font give an
        // offset of 8.
        BookApp.lineOffset = (BookApp.rightTab.getHeight() - Engine.fontSmallSize) / 2;
        boolean needRedraw = true;
        Engine.resetInput(false);
mainLoop:
        while (true) {
            if (needRedraw) {
                MainCanvas.backGraphics.drawImage(savedBar, 0, Engine.getWidth(), Graphics.BOTTOM | Graphics.LEFT);
                MainCanvas.backGraphics.setColor(Palette.selectedTextColor);
                BookApp.drawTextLines(menuItems.elementAt(menuSel), Engine.getHeight() / 2);
                BookApp.leftTab.paint(MainCanvas.backGraphics);
                BookApp.rightTab.paint(MainCanvas.backGraphics);
                Engine.repaintScreen();
                needRedraw = false;
                Engine.resetInput(true);
            }
            // The key is read first; a touch below can replace it with a synthetic key code.
            int inputKey = MainCanvas.lastKeyPressed;
            Engine.sleepMs(10);
            if (PointerCanvas.isPointerDown()) {
                int touchY = PointerCanvas.touchY;
                int touchX = PointerCanvas.touchX;
                // A touch inside the tab band maps to KEY_NUM4 on the left tab and KEY_NUM6 on the
                // right one; a touch elsewhere is tested against the bordered cover rectangle.
                if ((touchY > Engine.getWidth() - 20 - BookApp.rightTab.getHeight() - Engine.aticImage.getHeight()) &
                    (touchY < Engine.getWidth() - 20 - Engine.aticImage.getHeight())) {
                    if (touchX < BookApp.rightTab.getWidth()) inputKey = Canvas.KEY_NUM4;
                    if (touchX > Engine.getHeight() - BookApp.rightTab.getWidth()) inputKey = Canvas.KEY_NUM6;
                } else if ((touchX > Engine.getHeight() / 2 - covArt.getWidth() / 2 - 2) &
                           (touchY > 18) &
                           (touchX < Engine.getHeight() / 2 - covArt.getWidth() / 2 - 2 + covArt.getWidth() + 4) &
                           (touchY < 18 + covArt.getHeight() + 4)) {
                    // Tapping the cover forces the first menu entry and reports KEY_NUM5.
                    menuSel = 0;
                    inputKey = Canvas.KEY_NUM5;
                }
            }
            if (KeyMap.matchesDirection(3, inputKey)) {
                String prevItem = menuItems.elementAt(menuSel);
                // Adding the size before subtracting keeps the index non-negative, e.g. with 3
                // entries 0 wraps to (3 + 0 - 1) % 3 = 2.
                menuSel = (menuItems.size() + menuSel - 1) % menuItems.size();
                BookApp.animateTextPair(prevItem, menuItems.elementAt(menuSel), 1);
                needRedraw = true; Engine.resetInput(false);
                Engine.sleepMs(100);
            }
            if (KeyMap.matchesDirection(1, inputKey)) {
                String prevItem = menuItems.elementAt(menuSel);
                menuSel = (menuSel + 1) % menuItems.size();
                BookApp.animateTextPair(prevItem, menuItems.elementAt(menuSel), -1);
                needRedraw = true; Engine.resetInput(false);
                Engine.sleepMs(100);
            }
            // Right, back and pound all leave the cover screen without acting on the selection.
            if (KeyMap.isRightKey(inputKey) | KeyMap.isBackKey(inputKey) | KeyMap.isPoundKey(inputKey)) {
                Engine.resetInput(false);
                ListMenu.reset();
                HudRenderer.drawHint(2);
                break mainLoop;
            }
            // Left or action runs the selected entry.
            if (KeyMap.isLeftKey(inputKey) | KeyMap.isActionKey(inputKey)) {
                HudRenderer.drawHint(1); Engine.resetInput(false);
                String serverResp; Image restoreShot;
                String retrievedInfo; StringList blockList;
                int dotCount;
                int blockIdx; String retrievedPart;
                boolean cancelled;
                String imgName;
                int arCount;
                int blockCount;
                // Download: fetch info, fetch the contents list, store everything, then handle
                // payment and registration.
                if (menuSel == 0) {
                    restoreShot = ImageTransform.captureRegion(0, 0, Engine.getHeight(), Engine.getWidth());
                    HudRenderer.drawBackground();
                    MainCanvas.backGraphics.drawImage(HudRenderer.getFrameImage(2), Engine.getHeight() / 2, Engine.getWidth() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    Engine.repaintScreen();
                    while (true) {
                        serverResp = HttpClient.request("md=lib&ac=show_book_info&vl=" + bookId, true, "GET", "");
                        if (serverResp.startsWith("text")) { StringStore.split(serverResp, '\n'); retrievedInfo = StringStore.stringAt(9); break; }
                        if (KeyMap.isBackKey(MainCanvas.lastKeyPressed) | KeyMap.isPoundKey(MainCanvas.lastKeyPressed)) break mainLoop;
                    }
                    while (true) {
                        retrievedPart = HttpClient.request("md=lib&ac=get_contents&vl=" + bookId, true, "GET", "");
                        if (retrievedPart.startsWith("menu")) break;
                        if (KeyMap.isBackKey(MainCanvas.lastKeyPressed) | KeyMap.isPoundKey(MainCanvas.lastKeyPressed)) break mainLoop;
                    }
                    StringStore.split(retrievedPart, '\n');
                    blockList = new StringList();
                    dotCount = 0; retrievedPart = "";
                    // Counts the entries holding "::" so progress can be given as a percentage of
                    // blocks.
                    for (int ti = 16; ti < StringStore.count(); ti++) {
                        String titlePart = StringStore.stringAt(ti);
                        if (titlePart.indexOf("::") != -1) dotCount++;
                    }
                    // imgName is the same path + title key whose hash names the store and is
                    // reused for deletion and registration.
                    cancelled = false; imgName = bookPath + bookTitle; arCount = 0;
                    MainCanvas.backGraphics.setColor(Palette.textColor);
                    MainCanvas.backGraphics.fillRect(0, 0, Engine.getHeight(), Engine.getWidth());
                    BookReader.leftLabel = Engine.textCancel; BookReader.rightLabel = ""; BookReader.title = Engine.textConnecting;
                    BookReader.drawTopBar(); BookReader.drawBottomBar();
                    MainCanvas.backGraphics.setColor(Palette.backgroundColor);
                    Engine.selectFont(false);
                    MainCanvas.backGraphics.drawString(Engine.textDownloading, Engine.getHeight() / 2, Engine.getWidth() / 2, Graphics.BOTTOM | Graphics.HCENTER);
                    MainCanvas.backGraphics.drawString(Engine.textCancelHint,    Engine.getHeight() / 2, Engine.getWidth() / 2, Graphics.TOP    | Graphics.HCENTER);
                    Engine.repaintScreen();
                    // the record store name is derived from the book's path and title
                    RecordStorage.openStore("ar_" + ("" + Integer.toHexString(imgName.hashCode())));
                    // Store layout: cover width, cover height, cover image, info text, then one
                    // name, label and text triple per block.
                    RecordStorage.appendString("" + covArt.getWidth());
                    RecordStorage.appendString("" + covArt.getHeight());
                    RecordStorage.saveImage(covArt);
                    RecordStorage.appendString(retrievedInfo);
                    // Set once a write fails; later blocks are still requested but no longer
                    // stored.
                    boolean storeFull = false;
                    // Cleared here; after the download a non-empty value decides whether the
                    // payment prompt appears.
                    HttpClient.payInfo = "";
                    blockIdx = 16;
                    while (blockIdx < StringStore.count()) {
                        String entryLine = StringStore.stringAt(blockIdx);
                        // Skips lines shorter than 2 characters or without "::"; the block name is
                        // the part before "::" and its label the part after "~".
                        if (!(((entryLine.length() < 2) | (entryLine.indexOf("::") == -1)))) {
                            String blockName = TextUtil.substringBefore(entryLine, "::"); String blockLabel = TextUtil.substringAfter(entryLine, "~");
                            // Repeats the part request until a "text" reply; once cancelled is set
                            // the loop ends and stays skipped for all remaining blocks.
                            while (true & !cancelled) {
                                retrievedPart = HttpClient.request("md=lib&ac=get_part&book_id=" + bookId + "&vl=" + blockName, true, "GET", "");
                                // Left also cancels here, as the bottom bar shows the cancel label
                                // on that side.
                                if (KeyMap.isBackKey(MainCanvas.lastKeyPressed) | KeyMap.isPoundKey(MainCanvas.lastKeyPressed) | KeyMap.isLeftKey(MainCanvas.lastKeyPressed)) { Engine.resetInput(false); cancelled = true; }
                                if (retrievedPart.startsWith("text")) break;
                            }
                            if (!cancelled & !storeFull) {
                                blockList.split(retrievedPart, '\n');
                                retrievedPart = blockList.get(9);
                                RecordStorage.appendString(blockName);
                                RecordStorage.appendString(blockLabel);
                                blockCount = RecordStorage.appendString(retrievedPart);
                                // appendString returns -1 when the write fails, which marks the
                                // store as full.
                                if (blockCount == -1) storeFull = true;
                                // Progress is shown after counting the block, e.g. 4 blocks show
                                // 25% after the first and 100% after the last.
                                MessageBar.progress = arCount * 100 / dotCount; arCount++;
                                MessageBar.drawMessageBar("" + (arCount * 100 / dotCount) + "%"); Engine.repaintScreen();
                            }
                        }
                        blockIdx++;
                    }
                    RecordStorage.closeStore();
                    // A cancelled download leaves nothing behind: the partial store is deleted and
                    // the saved screen restored.
                    if (cancelled) { 
                        RecordStorage.deleteStore("ar_" + ("" + Integer.toHexString(imgName.hashCode()))); 
                        ImageTransform.setTransform(Sprite.TRANS_NONE); 
                        BookReader.leftLabel = Engine.textSelect; BookReader.rightLabel = Engine.textBack; Engine.selectFont(true); 
                        MainCanvas.backGraphics.drawImage(restoreShot, 0, 0, Graphics.TOP | Graphics.LEFT); Engine.repaintScreen(); 
                        break mainLoop; 
                    }
                    HttpClient.closeConnection();

                    // Setting 13 holds the store name until the payment step clears it; it stays
                    // set when payment is declined or fails.
                    RecordStorage.setSetting(13, "ar_" + ("" + Integer.toHexString(imgName.hashCode())));
                    // Reused from here as a flag: non-zero means the book is registered in
                    // ar_books below.
                    dotCount = 1;
                    StringStore.loadLanguage(10);
                    // Language set 10: entry 0 reports a complete download, entry 1 one that ran
                    // out of store space.
                    if (storeFull == false) BookReader.showBook(StringStore.stringAt(0), Engine.textOnlineLibrary, Engine.textOk, "", false, 0); else BookReader.showBook(StringStore.stringAt(1), Engine.textOnlineLibrary, Engine.textOk, "", false, 0);
                    // the server asked for an SMS payment before the book is kept
                    if (HttpClient.payInfo.length() > 0) {
                        // payInfo is split on "--" into the SMS number, the message prefix and the
                        // fee text, which is decoded from CP1251.
                        String smsNumber = TextUtil.substringBefore(HttpClient.payInfo, "--"); String billText = TextUtil.substringAfter(HttpClient.payInfo, "--"); String feeText = TextCodec.decodeCp1251(TextUtil.substringAfter(billText, "--")); String smsPrefix = TextUtil.substringBefore(billText, "--");
                        StringStore.loadLanguage(8);
                        // The fee replaces the "%" in the prompt, e.g. "Price: %." with fee "10"
                        // reads "Price: 10.".
                        String buyMsg = TextUtil.substringBefore(StringStore.stringAt(0), "%") + feeText + TextUtil.substringAfter(StringStore.stringAt(0), "%");
                        Engine.resetInput(false);
                        Engine.sleepMs(200); 
                        // A result of 1 means the user chose the pay button.
                        if ((arCount = BookReader.showBook(buyMsg, StringStore.stringAt(1), Engine.textPay, Engine.textDecline, false, 0)) == 1) {
                            // The send result is kept in cancelled and, when true, the code waits
                            // until sending ends before checking isSent.
                            cancelled = SmsSender.send(smsNumber, smsPrefix + bookId);
                            if (cancelled) while (SmsSender.isSending()) Engine.sleepMs(100);
                            // Only a sent message clears setting 13 and keeps the book; any other
                            // outcome shows entry 3 and skips registration.
                            if (SmsSender.isSent() & cancelled) { BookReader.showBook(StringStore.stringAt(2), StringStore.stringAt(1), Engine.textOk, "", false, 0); RecordStorage.setSetting(13, ""); dotCount = 1; }
                            else { BookReader.showBook(StringStore.stringAt(3), StringStore.stringAt(1), Engine.textOk, "", false, 0); dotCount = 0; }
                        } else dotCount = 0;
                    } else RecordStorage.setSetting(13, "");
                    // The ar_books entry is seven strings: store name, "rms", "0", "0", title,
                    // path and "0".
                    if (dotCount != 0) {
                        RecordStorage.openStore("ar_books");
                        RecordStorage.appendString("ar_" + ("" + Integer.toHexString(imgName.hashCode())));
                        RecordStorage.appendString("rms"); RecordStorage.appendString("0"); RecordStorage.appendString("0");
                        RecordStorage.appendString(bookTitle); RecordStorage.appendString(bookPath);
                        RecordStorage.appendString("0"); RecordStorage.closeStore();
                    }
                    ImageTransform.setTransform(Sprite.TRANS_NONE);
                    BookReader.leftLabel = Engine.textSelect; BookReader.rightLabel = Engine.textBack; Engine.selectFont(true);
                    MainCanvas.backGraphics.drawImage(restoreShot, 0, 0, Graphics.TOP | Graphics.LEFT); Engine.repaintScreen();
                    break mainLoop;
                }
                // Info: fetch and show the book info, then restore the screen and stay in the menu
                // loop.
                if (menuSel == 1) {
                    restoreShot = ImageTransform.captureRegion(0, 0, Engine.getHeight(), Engine.getWidth());
                    HudRenderer.drawBackground();
                    MainCanvas.backGraphics.drawImage(HudRenderer.getFrameImage(2), Engine.getHeight() / 2, Engine.getWidth() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    Engine.repaintScreen();
                    while (true) { serverResp = HttpClient.request("md=lib&ac=show_book_info&vl=" + bookId, true, "GET", ""); if (serverResp.startsWith("text")) { StringStore.split(serverResp, '\n'); retrievedInfo = StringStore.stringAt(9); break; } if (KeyMap.isBackKey(MainCanvas.lastKeyPressed) | KeyMap.isPoundKey(MainCanvas.lastKeyPressed)) break mainLoop; }
                    BookReader.showBook(retrievedInfo, Engine.textInfo, Engine.textBack, "", false, 0);
                    ImageTransform.setTransform(Sprite.TRANS_NONE);
                    BookReader.leftLabel = Engine.textSelect; BookReader.rightLabel = Engine.textBack; Engine.selectFont(true);
                    MainCanvas.backGraphics.drawImage(restoreShot, 0, 0, Graphics.TOP | Graphics.LEFT); Engine.repaintScreen();
                }
                // The third entry leaves like the back key.
                if (menuSel == 2) break mainLoop;
            }
        }
    }

    /**
     * Returns 2 when the reply is not a menu or lists no items, otherwise the code from
     * showChoice; leftKey is passed through to it.
     */
    private static int loadMenu(String url, int leftKey) {
        HudRenderer.drawBackground();
        MainCanvas.backGraphics.drawImage(HudRenderer.getFrameImage(2), Engine.getHeight() / 2, Engine.getWidth() / 2, Graphics.HCENTER | Graphics.VCENTER);
        Engine.repaintScreen();
        String rawResponse = HttpClient.request(url, true, "GET", "");
        if (!rawResponse.startsWith("menu")) return 2;
        StringStore.split(rawResponse, '\n');
        ListMenu.reset();
        String headerText = StringStore.stringAt(2);
        String currentSection = "";
        currentPage = TextUtil.parseIntOrZero(StringStore.stringAt(13));
        totalPages = TextUtil.parseIntOrZero(StringStore.stringAt(14));
        for (int i = 15; i < StringStore.count(); i++) {
            String entry = StringStore.stringAt(i);
            if (entry.length() > 2) {
                String docId = TextUtil.substringBefore(entry, "::");
                String docTitle = TextUtil.substringAfter(entry, "~");
                // A title with "/" starts a new section, e.g. "Prose/Title" gives section "Prose"
                // and title "Title"; later items without "/" keep that section.
                if (docTitle.indexOf("/") != -1) {
                    currentSection = TextUtil.substringBefore(docTitle, "/");
                    docTitle = TextUtil.substringAfter(docTitle, "/");
                }
                ListMenu.addItem(new ItemData(docTitle, currentSection, docId, HudRenderer.getFrameImage(0), 0, 7, 0, "", ""));
            }
        }
        // An empty list counts as going back.
        if (ListMenu.getItemCount() == 0) return 2;
        return BookReader.showChoice(headerText, Engine.textOk, Engine.textBack, currentPage, totalPages, leftKey);
    }

    /**
     * Callers get control back only after the user backs out of the top menu or a top menu request
     * fails.
     */
    public static void browseLibrary() {
        currentPage = 0; totalPages = 0;
        MainCanvas.backGraphics.setColor(Palette.panelColor);
        BookReader.fillBackground();
        MainCanvas.backGraphics.drawImage(HudRenderer.getFrameImage(2), Engine.getHeight() / 2, Engine.getWidth() / 2, Graphics.HCENTER | Graphics.VCENTER);
        Engine.selectFont(false);
        MainCanvas.backGraphics.setColor(Palette.backgroundColor);
        MainCanvas.backGraphics.drawString(Engine.textConnecting, Engine.getHeight() / 2, Engine.getWidth() / 2 + HudRenderer.getFrameImage(2).getHeight() / 2 + 10, Graphics.TOP | Graphics.HCENTER);
        MainCanvas.backGraphics.drawString(Engine.textPleaseWait,  Engine.getHeight() / 2, Engine.getWidth() / 2 + HudRenderer.getFrameImage(2).getHeight() / 2 + 10 + Engine.fontSmallSize, Graphics.TOP | Graphics.HCENTER);
        BookReader.leftLabel = Engine.textCancel; BookReader.rightLabel = ""; BookReader.title = Engine.textOnlineLibrary;
        BookReader.drawBottomBar(); BookReader.drawTopBar();
        Engine.repaintScreen();
libLoop:
        while (true) {
            // This reply is discarded; only the g_parts menu requested next is parsed.
            HttpClient.request("md=lib&ac=main&vl=", true, "GET", "");
            // Any result other than 1 at the top level leaves the library.
            if (loadMenu("md=lib&ac=select&vl=g_parts", 0) != 1) break libLoop;
            while (true) {
                String genreId = ListMenu.getSelectedValue();
                // Backing out of a genre list returns to the parts list via the outer loop.
                if (loadMenu("md=lib&ac=select_genre&vl=" + genreId, 0) != 1) break;
                String transId = ListMenu.getSelectedValue();
                HudRenderer.drawHint(1);
                // Codes from here: 1 picks a book, 2 goes back, 3 and 4 request the left or right
                // page for the same id.
                int bookSid = loadMenu("md=lib&ac=-show_books_by_genre&vl=" + transId, 0);
                while (true) {
                    if (bookSid == 1) {
                        // The chosen item is at the cursor index plus the scroll offset.
                        ItemData book = (ItemData) ListMenu.items.elementAt(ListMenu.cIndex + ListMenu.yOff);
                        bookId = book.description;
                        bookTitle = book.title;
                        bookPath = book.caption;
                        HudRenderer.drawBackground();
                        MainCanvas.backGraphics.drawImage(HudRenderer.getFrameImage(2), Engine.getHeight() / 2, Engine.getWidth() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        Engine.repaintScreen();
                        String rawResponse;
                        while (true) {
                            rawResponse = HttpClient.request("md=lib&ac=show_book_menu&vl=" + bookId, true, "GET", "");
                            if (rawResponse.startsWith("piccontext") | KeyMap.isBackKey(MainCanvas.lastKeyPressed) | KeyMap.isPoundKey(MainCanvas.lastKeyPressed)) break;
                        }
                        StringStore.split(rawResponse, '\n');
                        if (rawResponse.startsWith("piccontext")) showCover(ResourceLoader.downloadImage(StringStore.stringAt(9)));
                        // After the cover screen the same book list is reloaded, so the loop shows
                        // it again.
                        bookSid = loadMenu("md=lib&ac=-show_books_by_genre&vl=" + transId, 0);
                    }
                    // Back from the book list returns to the genre selection.
                    if (bookSid == 2) {
                        HudRenderer.drawHint(2);
                        break;
                    } else if (bookSid == 3) {
                        bookSid = loadMenu("md=lib&ac=left&vl=" + transId, 0);
                    } else if (bookSid == 4) {
                        bookSid = loadMenu("md=lib&ac=right&vl=" + transId, 0);
                    }
                }
            }
            HudRenderer.drawHint(2);
        }
        HudRenderer.drawHint(2);
    }
}

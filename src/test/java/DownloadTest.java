/*
 * Downloads a book from the online library and reads it from the start screen like a bundled one.
 * It then deletes the book and checks that its record store and the saved book slot go with it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class DownloadTest {
    /**
     * The name is "ar_" plus the hex hashCode of the author followed by the title. A negative hash
     * prints as eight two's-complement digits, so -1 would give "ar_ffffffff".
     */
    static final String STORE = "ar_" + Integer.toHexString(("Олег Круглов" + "Северный ветер").hashCode());

    @Test
    public void downloadedBookReadsLikeABundledOneAndIsDeleted() throws Exception {
        LibraryServer.start(Integer.getInteger("http.proxyPort"));
        Phone.start();
        // The fifth SELECT, on the book's cover screen, starts the download.
        Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        assertEquals("Книга загружена.", BookReader.content);
        // Record 9 of the book's store is expected to hold the second part's title as one UTF
        // string.
        assertEquals("Часть 2. Ветер", Phone.record(STORE, 9));

        Phone.press(Phone.SOFT_LEFT);
        assertEquals("", RecordStorage.settings[13]);
        // Four right soft keys climb back to the start screen, where the downloaded book is
        // expected third.
        Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
        assertEquals(3, ListMenu.getItemCount());
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals(0x355C7D, Phone.pixel(Engine.getHeight() / 2, 60));
        Phone.press(Phone.SELECT);
        assertEquals("Часть 1. Ожидание", BookReader.title.trim());
        assertTrue(BookReader.content.startsWith("Каждую осень Степан"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("Часть 2. Ветер", BookReader.title.trim());
        Phone.press(Phone.SOFT_LEFT, Phone.RIGHT, Phone.SELECT);
        assertTrue(BookReader.content.startsWith("Повесть о рыбаке"));
        Phone.press(Phone.SOFT_LEFT, Phone.RIGHT, Phone.SELECT);
        assertEquals(2, ListMenu.getItemCount());
        Phone.press(Phone.DOWN, Phone.SELECT);
        assertEquals("Часть 2. Ветер", BookReader.title.trim());

        Phone.press(Phone.SOFT_LEFT, Phone.RIGHT, Phone.SELECT);
        assertEquals(Engine.textMyBooks, BookReader.title);
        assertEquals(2, ListMenu.getItemCount());
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains(STORE));
        // Record 15 of ar-set holds settings slot 14, since record ids are one more than slot
        // numbers, as SettingsTest maps them.
        assertEquals("the next start resumes no deleted book", "", Phone.record("ar-set", 15));
    }
}

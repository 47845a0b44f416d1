/*
 * Checks a first start: the start screen lists both bundled books, and the ar_books store is
 * seeded with 14 records.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
    @Test
    public void freshStartListsAndSeedsBundledBooks() throws Exception {
        Phone.start();
        assertEquals("Мои книги", BookReader.title);
        assertEquals(2, ListMenu.getItemCount());
        assertEquals("Старый маяк", ((ItemData) ListMenu.items.elementAt(0)).title);
        assertEquals("Павел Ветров", ((ItemData) ListMenu.items.elementAt(1)).caption);
        // With false, the store must already have been created by the start.
        RecordStore books = RecordStore.openRecordStore("ar_books", false);
        assertEquals(14, books.getNumRecords());
        books.closeRecordStore();
    }
}

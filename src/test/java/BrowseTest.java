/*
 * Walks the online library that LibraryServer serves, going from group to genre to a paged book
 * list. It then opens one book's cover and information page and backs out one level at a time with
 * the right soft key, checking the title at each level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BrowseTest {
    @Test
    public void browsesTheOnlineLibraryAndShowsABooksInfo() throws Exception {
        // Needs the http.proxyPort system property; if it is unset, Integer.getInteger gives null
        // and the unboxing throws.
        LibraryServer.start(Integer.getInteger("http.proxyPort"));
        Phone.start();
        Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.SELECT);
        assertEquals(Engine.textOnlineLibrary, BookReader.title);
        assertEquals(2, ListMenu.getItemCount());
        Phone.press(Phone.SELECT);
        assertEquals("Проза", BookReader.title);
        Phone.press(Phone.SELECT);
        assertEquals("Повести", BookReader.title);
        assertEquals(3, ListMenu.getItemCount());
        // LibraryServer shows three books to a page, so this genre is expected to fill two pages.
        assertEquals(2, BookBrowser.totalPages);
        Phone.press(Phone.RIGHT);
        assertEquals(2, BookBrowser.currentPage);
        assertEquals("Последний трамвай", ((ItemData) ListMenu.items.elementAt(0)).title);
        Phone.press(Phone.LEFT);
        assertEquals(1, BookBrowser.currentPage);
        assertEquals("Олег Круглов", ((ItemData) ListMenu.items.elementAt(0)).caption);

        Phone.press(Phone.SELECT);
        assertEquals("b1", BookBrowser.bookId);
        // Expects one fixed colour at a sampled point of the cover screen; the x argument passed
        // is half the screen height.
        assertEquals(0x355C7D, Phone.pixel(Engine.getHeight() / 2, 60));
        Phone.press(Phone.RIGHT, Phone.SELECT);
        assertEquals(Engine.textInfo, BookReader.title);
        assertTrue(BookReader.content.startsWith("Повесть о рыбаке"));
        // The left soft key leaves the info page, then RIGHT and SELECT pick the next option,
        // which is expected to lead back to the genre list.
        Phone.press(Phone.SOFT_LEFT, Phone.RIGHT, Phone.SELECT);
        assertEquals("Повести", BookReader.title);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("Проза", BookReader.title);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(Engine.textOnlineLibrary, BookReader.title);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(Engine.textMenu, BookReader.title);
    }
}

/*
 * Reads the first bundled book. It checks that the scroll position is saved in three places, that
 * key 0 and SELECT change the colours and the bars, that a long chapter finishes loading, and that
 * the last chapter shows its red styled line and a close label.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ReadTest {
    @Test
    public void readsTheChaptersOfABundledBook() throws Exception {
        Phone.start();
        // The first SELECT opens the book's screen, the second opens its first chapter.
        Phone.press(Phone.SELECT);
        assertEquals(Engine.textReturn, BookReader.rightLabel);
        Phone.press(Phone.SELECT);
        assertEquals("Глава 1. Берег", BookReader.title.trim());
        assertTrue(BookReader.content.startsWith("Маяк стоял"));

        Phone.press(Phone.DOWN);
        int position = TextView.getScrollOffset();
        assertTrue(position > 0);
        // The scroll offset is expected in settings slot 16, in record 17 of ar-set and in record
        // 7 of ar_books, with slot 14 holding "0".
        assertEquals("" + position, RecordStorage.settings[16]);
        assertEquals("" + position, Phone.record("ar-set", 17));
        assertEquals("" + position, Phone.record("ar_books", 7));
        assertEquals("0", RecordStorage.settings[14]);

        // Key 0 is expected to switch to colour scheme 1, paint a black pixel at (0, 100) and
        // store "1" as record 11 of ar-set.
        Phone.press(Phone.ZERO);
        assertEquals(1, BookReader.colorIndex);
        assertEquals(0x000000, Phone.pixel(0, 100));
        assertEquals("1", Phone.record("ar-set", 11));
        Phone.press(Phone.SELECT);
        assertTrue(Engine.barsHidden);
        Phone.press(Phone.SELECT);
        assertFalse(Engine.barsHidden);

        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("Глава 2. Огонь", BookReader.title.trim());
        // The test waits for singlePage before searching for the chapter's last words.
        Phone.waitFor(() -> BookReader.singlePage, "the rest of the long chapter");
        assertTrue(Phone.text().contains("Конец второй главы"));
        // Slot 15 is expected to hold 1 while the second chapter is open.
        assertEquals("1", RecordStorage.settings[15]);

        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("Глава 3. Весна", BookReader.title.trim());
        // Copies the whole back buffer to look for any pure red pixel.
        int[] screen = new int[MainCanvas.backBuffer.getWidth() * MainCanvas.backBuffer.getHeight()];
        MainCanvas.backBuffer.getRGB(screen, 0, MainCanvas.backBuffer.getWidth(), 0, 0, MainCanvas.backBuffer.getWidth(),
            MainCanvas.backBuffer.getHeight());
        assertTrue("the styled line is red", Arrays.stream(screen).anyMatch(rgb -> (rgb & 0xFFFFFF) == 0xFF0000));
        // On the last chapter the right soft key is labelled close, and pressing it returns to the
        // book's screen.
        assertEquals(Engine.textClose, BookReader.rightLabel);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(Engine.textReturn, BookReader.rightLabel);
        assertEquals(Engine.textSelect, BookReader.leftLabel);
    }
}

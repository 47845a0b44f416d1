/*
 * Opens the contents of the first bundled book, picks the second chapter and expects the right
 * soft key to move on to the third.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContentsTest {
    @Test
    public void opensTheChosenChapterFromTheContents() {
        Phone.start();
        Phone.press(Phone.SELECT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        assertEquals(Engine.textContents, BookReader.title);
        assertEquals(3, ListMenu.getItemCount());
        // Titles are compared trimmed, so any padding around them does not matter.
        assertEquals("Глава 3. Весна", ((ItemData) ListMenu.items.elementAt(2)).title.trim());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals("Глава 2. Огонь", BookReader.title.trim());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("Глава 3. Весна", BookReader.title.trim());
    }
}

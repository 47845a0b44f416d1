/*
 * Drives the phone from a fresh start into the second bundled book and expects its annotation
 * page, which is recognised by its opening words.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AnnotationTest {
    @Test
    public void showsTheAnnotationOfABundledBook() {
        Phone.start();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        assertEquals(Engine.textAnnotation, BookReader.title);
        assertTrue(BookReader.content.startsWith("Рассказ о старом садовнике"));
        // After the left soft key, the right label is expected to read the return text again.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(Engine.textReturn, BookReader.rightLabel);
    }
}

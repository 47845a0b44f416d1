/*
 * Changes eight settings, checks the stored records, then opens a book to see the changes take
 * effect. Finally it checks that an orientation change left by the right soft key is not stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class SettingsTest {
    @Test
    public void savedSettingsTakeEffectInTheReader() throws Exception {
        Phone.start();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SELECT);
        assertEquals("Настройки", BookReader.title);
        // Each entry is how many times SELECT cycles that row's value before DOWN moves to the
        // next row.
        int[] presses = {1, 0, 1, 2, 1, 0, 1, 1}; // orientation, clock, time zone, font size, bold, italic, scheme, scrolling
        for (int i = 0; i < presses.length; i++) {
            for (int k = 0; k < presses[i]; k++) {
                Phone.press(Phone.SELECT);
            }
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SOFT_LEFT);
        String[] stored = {"1", "7", "16", "1", "1", "1"}; // settings 7, 9, 5, 4, 10, 11
        int[] index = {7, 9, 5, 4, 10, 11};
        for (int i = 0; i < index.length; i++) {
            // Record ids are one more than the settings slot they hold.
            assertEquals(stored[i], Phone.record("ar-set", index[i] + 1));
        }

        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        assertEquals(Sprite.TRANS_ROT90, ImageTransform.transform);
        assertEquals(1, BookReader.colorIndex);
        // Dividing the text height by the line count gives one line's height, which is expected to
        // match a large bold proportional font.
        assertEquals(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE).getHeight(),
            BookReader.textHeight / TextView.lineCount);
        // The clock is expected one hour ahead of local time and wraps after 23, so at 23:xx it
        // should read 00.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
        assertEquals(hour, Integer.parseInt(HudRenderer.timeText.substring(0, 2)));
        // DOWN is expected not to scroll, while LEFT moves at least a page: the screen width less
        // one line height.
        Phone.press(Phone.DOWN);
        assertEquals(0, TextView.getScrollOffset());
        Phone.press(Phone.LEFT);
        int page = Engine.getWidth() - Engine.fontHeight;
        assertTrue(TextView.getScrollOffset() >= page);

        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.STAR);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SOFT_RIGHT);
        // The last SELECT changed the orientation again, but after the right soft key, slot 7 and
        // its record 8 are expected to stay 1.
        assertEquals("1", RecordStorage.settings[7]);
        assertEquals("1", Phone.record("ar-set", 8));
    }
}

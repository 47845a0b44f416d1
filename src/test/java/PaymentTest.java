/*
 * Tries two paid books. Declining the first returns to the genre list and leaves that book's store
 * name in settings slot 13. The second is paid by SMS and is expected third on the start screen.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PaymentTest {
    /**
     * Uses the same naming as DownloadTest.STORE: "ar_" plus the hex hashCode of the author
     * followed by the title.
     */
    static String store(String author, String title) {
        return "ar_" + Integer.toHexString((author + title).hashCode());
    }

    @Test
    public void declinedBookIsDroppedAndPaidBookKept() throws Exception {
        LibraryServer.start(Integer.getInteger("http.proxyPort"));
        Phone.start();
        // RIGHT moves to the genre's second page before the book is picked; the last SOFT_LEFT
        // brings up the payment question.
        Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.RIGHT, Phone.SELECT,
            Phone.SELECT, Phone.SOFT_LEFT);
        assertEquals("Оплата", BookReader.title);
        assertEquals("Книга платная: 30 руб. . Оплатить по SMS?", BookReader.content);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("Повести", BookReader.title);
        assertEquals(store("Ирина Полякова", "Последний трамвай"), RecordStorage.settings[13]);

        // Set before the second book so that sending the SMS is expected to succeed.
        org.microemu.cldc.sms.Connection.paid = true;
        Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.DOWN, Phone.SELECT, Phone.SELECT, Phone.SELECT,
            Phone.SELECT, Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        assertEquals("Спасибо! Книга оплачена и сохранена.", BookReader.content);
        // The number and text of the sent SMS are read back from static fields of the Connection
        // class.
        assertEquals("4446", org.microemu.cldc.sms.Connection.sentNumber);
        assertEquals("TALE b6", org.microemu.cldc.sms.Connection.sentText);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("", RecordStorage.settings[13]);
        Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
        assertEquals(3, ListMenu.getItemCount());
        assertEquals("Ёжик и звёзды", ((ItemData) ListMenu.items.elementAt(2)).title);
    }
}

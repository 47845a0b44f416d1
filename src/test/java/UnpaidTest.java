/*
 * A first session, in its own JVM, pays for a book by SMS and is refused. A second start over the
 * same file-backed stores is expected to clear the pending store name and delete that book's
 * store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class UnpaidTest {
    /**
     * Name of the paid book's record store, built the way PaymentTest.store builds it.
     */
    static final String STORE = PaymentTest.store("Нина Сказкина", "Ёжик и звёзды");

    /** The first session, in a JVM of its own: pays for a book through the gateway, which refuses. */
    public static void main(String[] args) throws Exception {
        LibraryServer.start(Integer.getInteger("http.proxyPort"));
        Phone.start("--rms", "file");
        Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.SELECT, Phone.SELECT, Phone.SELECT,
            Phone.SELECT, Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        // Prints the shown text and settings slot 13 between markers for the parent to check.
        System.out.println("SHOWN " + BookReader.content + "|" + RecordStorage.settings[13] + "|");
        System.exit(0);
    }

    @Test
    public void unpaidBookIsNotKeptAndItsStoreGoesAtTheNextStart() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        // The child gets the shared user.home and sends its HTTP through the server it starts
        // itself, on localhost at the proxy port.
        String first = Phone.runAlone("UnpaidTest", "", "-Duser.home=" + home, "-Dhttp.proxyHost=localhost",
            "-Dhttp.proxyPort=" + Integer.getInteger("http.proxyPort"));
        // The whole output is the failure message, so a mismatch shows what the child printed.
        assertTrue(first, first.contains("SHOWN SMS не отправлено. Книга не сохранена.|" + STORE + "|"));

        System.setProperty("user.home", home.toString());
        Phone.start("--rms", "file");
        assertEquals("", RecordStorage.settings[13]);
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains(STORE));
        // Only the two bundled books are listed.
        assertEquals(2, ListMenu.getItemCount());
    }
}

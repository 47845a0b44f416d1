/*
 * Starts a slow download from the online library and presses star until the book's record store
 * disappears. It then expects the genre list back and only the two bundled books on the start
 * screen.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class CancelTest {
    @Test
    public void starCancelsTheDownloadAndKeepsNothing() throws Exception {
        LibraryServer.start(Integer.getInteger("http.proxyPort"));
        Phone.start();
        Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
        // A 400 ms pause before each answer keeps the download running long enough to be
        // cancelled.
        LibraryServer.delayMs = 400;
        // Keys go straight to the canvas here, because Phone.press would wait for an input loop
        // that the running download does not offer.
        MainCanvas.canvasInstance.keyPressed(Phone.SELECT);
        MainCanvas.canvasInstance.keyReleased(Phone.SELECT);
        Phone.waitFor(CancelTest::storeExists, "the download to start");
        while (storeExists()) {
            MainCanvas.canvasInstance.keyPressed(Phone.STAR);
            MainCanvas.canvasInstance.keyReleased(Phone.STAR);
            Phone.sleep(100);
        }
        LibraryServer.delayMs = 0;
        Phone.idle();
        assertEquals("Повести", BookReader.title);
        Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
        assertEquals(2, ListMenu.getItemCount());
    }

    /**
     * listRecordStores returns null when no store exists at all, hence the null check.
     */
    static boolean storeExists() {
        String[] stores = RecordStore.listRecordStores();
        return stores != null && Arrays.asList(stores).contains(DownloadTest.STORE);
    }
}

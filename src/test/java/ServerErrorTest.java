/*
 * Serves its own small catalogue, holding one book and an empty genre. It checks that an empty
 * genre, failing book requests cancelled with star, and a stopped server each lead back up a
 * level.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ServerErrorTest {
    @Test
    public void emptyGenreAndFailingAnswersLeadBack() throws Exception {
        File dir = Files.createTempDirectory("catalogue").toFile();
        // Each line is kind|id|title|author with payinfo empty. Genre n2 has no books, and b1's
        // text is copied from stubs/catalogue, a path relative to the working directory.
        Files.write(new File(dir, "index.txt").toPath(),
            "group|g1|Проза\ngenre|n1|Повести\nbook|b1|Северный ветер|Олег Круглов|\ngenre|n2|Пусто\n".getBytes("UTF-8"));
        File book = new File(dir, "b1.txt");
        Files.copy(new File("stubs/catalogue/b1.txt").toPath(), book.toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/", new LibraryServer(dir));
        server.start();
        Phone.start();
        // DOWN picks the empty genre, which is expected to send the user back to the library.
        Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.SELECT, Phone.SELECT, Phone.DOWN, Phone.SELECT);
        assertEquals("an empty genre leads back", Engine.textOnlineLibrary, BookReader.title);

        Phone.press(Phone.SELECT, Phone.SELECT, Phone.SELECT);
        assertEquals("b1", BookBrowser.bookId);
        book.delete(); // from now on the server fails every answer about the book
        // The 500 ms delay keeps each failing request and its retries slow enough for star to land
        // during them.
        LibraryServer.delayMs = 500;
        pressThenStar(Phone.SELECT);
        assertEquals("'*' cancels the download's retries", "Повести", BookReader.title);
        pressThenStar(Phone.SELECT);
        assertEquals("'*' cancels the book menu's retries", "Повести", BookReader.title);

        server.stop(0);
        // With the server stopped, the request for the level above gets no answer, and the program
        // is expected to fall back to its main menu.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("no answer leads back", Engine.textMenu, BookReader.title);
    }

    /**
     * Presses the key, waits 800 ms so that a request is under way, then presses star directly and
     * once more through Phone.press, which also waits for the program to settle.
     */
    private static void pressThenStar(int key) {
        MainCanvas.canvasInstance.keyPressed(key);
        MainCanvas.canvasInstance.keyReleased(key);
        Phone.sleep(800);
        // twice: a key pressed between two tries is cleared by the next one
        MainCanvas.canvasInstance.keyPressed(Phone.STAR);
        MainCanvas.canvasInstance.keyReleased(Phone.STAR);
        Phone.sleep(200);
        Phone.press(Phone.STAR);
    }
}

/*
 * Runs a start in a separate JVM whose class path puts an empty books.lst first. It checks the
 * printed notice, and that the right soft key then leads to the menu.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class EmptyLibraryTest {
    /** Runs with an empty books.lst ahead of the bundled one on the class path. */
    public static void main(String[] args) {
        Phone.start();
        // Each value ends in "|", so an empty value still shows in the compared text.
        System.out.println("NOTICE " + BookReader.title + "|" + BookReader.rightLabel + "|" + StringStore.stringAt(0) + "|");
        Phone.press(Phone.SOFT_RIGHT);
        System.out.println("THEN " + BookReader.title + "|");
        // runAlone fails on any exit status other than 0.
        System.exit(0);
    }

    @Test
    public void showsTheNoticeAndWaitsForTheRightSoftKey() throws Exception {
        File dir = Files.createTempDirectory("empty").toFile();
        new File(dir, "books.lst").createNewFile();
        String output = Phone.runAlone("EmptyLibraryTest", dir.toString());
        assertEquals("Мои книги|Меню|В библиотеке нет книг.|", line(output, "NOTICE "));
        assertEquals("Меню|", line(output, "THEN "));
    }

    /**
     * Returns the text after the first occurrence of the prefix, up to the next newline; the
     * prefix must appear and its line must end with a newline.
     */
    private static String line(String output, String prefix) {
        int start = output.indexOf(prefix) + prefix.length();
        return output.substring(start, output.indexOf('\n', start));
    }
}

/*
 * Checks that a second start reopens the chapter and scroll offset left by a first session, which
 * runs in its own JVM. Both sessions share file-backed record stores under one temporary
 * user.home.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ResumeTest {
    /** The first session, in a JVM of its own: leaves while reading the first book's second chapter. */
    public static void main(String[] args) {
        // File-backed stores under user.home let the second session read what this one saved.
        Phone.start("--rms", "file");
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // The trailing space marks where the number ends for the parent's parser.
        System.out.println("POSITION " + TextView.getScrollOffset() + " ");
        System.exit(0);
    }

    @Test
    public void reopensTheChapterAndPositionOpenAtTheLastExit() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        String first = Phone.runAlone("ResumeTest", "", "-Duser.home=" + home);
        // Takes the text after the nine characters of "POSITION " up to that space; "POSITION 120
        // " gives 120.
        int position = Integer.parseInt(first.substring(first.indexOf("POSITION ") + 9, first.indexOf(' ', first.indexOf("POSITION ") + 9)));

        System.setProperty("user.home", home.toString());
        Phone.start("--rms", "file");
        assertEquals("Глава 2. Огонь", BookReader.title.trim());
        assertEquals(position, TextView.getScrollOffset());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("Глава 3. Весна", BookReader.title.trim());
        // Only the resumed chapter keeps its offset; moving on to the next chapter starts at 0.
        assertEquals("the next chapter opens at its start", 0, TextView.getScrollOffset());
    }
}

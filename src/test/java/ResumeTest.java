import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

public class ResumeTest {
    /** The first session, in a JVM of its own: leaves while reading the second book's second chapter. */
    public static void main(String[] args) {
        Phone.start("--rms", "file");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        System.out.println("POSITION " + TextView.getScrollOffset());
        System.exit(0);
    }

    @Test
    public void reopensTheChapterAndPositionOpenAtTheLastExit() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        Process first = new ProcessBuilder("java", "-Duser.home=" + home, "-Djava.awt.headless=true", "-cp",
            System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), "ResumeTest")
            .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(first.getInputStream(), "UTF-8"));
        int position = -1;
        for (String line; (line = out.readLine()) != null;) {
            if (line.startsWith("POSITION ")) {
                position = Integer.parseInt(line.substring(9));
            }
        }
        assertEquals(0, first.waitFor());
        assertTrue(position > 0);

        System.setProperty("user.home", home.toString());
        Phone.start("--rms", "file");
        assertEquals("Глава 2. Мороз", BookReader.title.trim());
        assertEquals(position, TextView.getScrollOffset());
    }
}

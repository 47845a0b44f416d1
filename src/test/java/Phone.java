/*
 * Runs the program inside this JVM and lets tests press its keys, wait for it and read its state.
 * start launches the headless emulator and returns only once the canvas exists and the program
 * waits for a key. press sends each key and then waits again through idle, which samples the
 * canvas thread's stack for a sleep inside one of the listed input loops. record, text and pixel
 * read record stores, the text view's lines and the back buffer. runAlone runs a test class's main
 * in a separate JVM and returns what it printed.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Test harness: starts the MIDlet in MicroEmulator's headless host in this JVM and presses
 * keys through the canvas the program created.
 */
final class Phone {
    /**
     * The negative codes stand for the navigation and soft keys as keyPressed receives them; STAR,
     * POUND and ZERO are the character codes of '*', '#' and '0'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int STAR = 42, POUND = 35, ZERO = 48;

    /** the loops in which the program waits for a key */
    private static final String[] INPUT_LOOPS = {"ListMenu.run", "BookReader.showBook", "BookApp.runBookView",
        "BookBrowser.showCover", "BookApp.startApp"};

    private Phone() {
    }

    static void start(String... options) {
        // The options sit between the class-loader flag and the last argument, so start("--rms",
        // "file") gives {"--usesystemclassloader", "--rms", "file", "FW"}.
        String[] args = new String[options.length + 2];
        args[0] = "--usesystemclassloader";
        System.arraycopy(options, 0, args, 1, options.length);
        args[args.length - 1] = "FW";
        Headless.main(args);
        // Polling until the canvas is a PointerCanvas makes start independent of how far
        // Headless.main has got when it returns.
        waitFor(() -> MainCanvas.canvasInstance instanceof PointerCanvas, "the program's canvas");
        idle();
    }

    static void waitFor(BooleanSupplier condition, String what) {
        // Polls every 20 ms for up to 20 seconds, then fails the test, naming what it waited for.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Waits until the program has sat in one of its input loops for a while. */
    static void idle() {
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        // Needs twelve waiting samples in a row, at least 300 ms of 25 ms sleeps. One busy sample
        // starts the count again, and 30 seconds without success fail the test.
        while (quiet < 12) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the program does not wait for a key");
            }
            quiet = waitingForKey() ? quiet + 1 : 0;
            sleep(25);
        }
    }

    /**
     * Looks only at the first thread found whose second-last frame mentions MainCanvas.run. That
     * thread counts as waiting when its top frame is a sleep method called from sleepMs, and the
     * caller of sleepMs, stack[2], is listed in INPUT_LOOPS. For example, the frames sleep,
     * sleepMs, ListMenu.run, then MainCanvas.run and one more frame give true. If no such thread
     * is found, the result is false.
     */
    private static boolean waitingForKey() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = e.getValue();
            if (stack.length > 2 && stack[stack.length - 2].toString().contains("MainCanvas.run")) {
                String caller = stack[2].getClassName() + "." + stack[2].getMethodName();
                if (!stack[0].getMethodName().startsWith("sleep") || !stack[1].getMethodName().equals("sleepMs")) {
                    return false;
                }
                for (String loop : INPUT_LOOPS) {
                    if (loop.equals(caller)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /** Presses and releases each key, each time waiting until the program waits for the next one. */
    static void press(int... keys) {
        for (int key : keys) {
            // The 30 ms hold and the 100 ms pause after release come before idle starts sampling,
            // so that idle is less likely to catch the input loop from before the key.
            MainCanvas.canvasInstance.keyPressed(key);
            sleep(30);
            MainCanvas.canvasInstance.keyReleased(key);
            sleep(100);
            idle();
        }
    }

    /** Runs a main class of the tests in a JVM of its own; returns what it printed. */
    static String runAlone(String mainClass, String classPathFirst, String... properties) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add("java");
        command.add("-Djava.awt.headless=true");
        command.addAll(Arrays.asList(properties));
        command.add("-cp");
        // classPathFirst goes ahead of the test class path, so its files hide same-named ones
        // further on. surefire.test.class.path is used when it is set, otherwise java.class.path.
        command.add(classPathFirst + File.pathSeparator
            + System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        command.add(mainClass);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe; stderr
        // is merged into the same stream.
        String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
        if (process.waitFor() != 0) {
            throw new AssertionError(mainClass + " failed:\n" + output);
        }
        return output;
    }

    static String record(String store, int id) throws Exception {
        // With false, the store must already exist, otherwise openRecordStore throws
        // RecordStoreNotFoundException.
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            // The whole record is read as one writeUTF string; record ids count from 1.
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))).readUTF();
        } finally {
            rs.closeRecordStore();
        }
    }

    static String text() {
        StringBuffer all = new StringBuffer();
        // Lines are joined without separators.
        for (int i = 0; i < TextView.lines.size(); i++) {
            all.append(TextView.lines.elementAt(i));
        }
        return all.toString();
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        MainCanvas.backBuffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking drops the alpha byte, leaving 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Interruption is rethrown as an unchecked exception, so callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }
}

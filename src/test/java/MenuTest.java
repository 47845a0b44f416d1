import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Test
    public void mainMenuShowsTheTextPagesAndExits() {
        Phone.start();
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(Engine.textQuit, BookReader.title);
        assertEquals(6, ListMenu.getItemCount());
        String[] pages = {"Помощь", "О программе", "Наши приложения"};
        String[] starts = {"Клавиши:", "Читалка книг для телефона.", "Наши приложения:"};
        Phone.press(Phone.DOWN);
        for (int i = 0; i < pages.length; i++) {
            Phone.press(Phone.DOWN);
            Phone.press(Phone.SELECT);
            assertEquals(pages[i], BookReader.title);
            assertEquals(starts[i], BookReader.content.substring(0, BookReader.content.indexOf('\u0003')));
            Phone.press(Phone.SOFT_LEFT);
            assertEquals(Engine.textQuit, BookReader.title);
        }
        Phone.press(Phone.DOWN);
        MainCanvas.canvasInstance.keyPressed(Phone.SELECT);
        MainCanvas.canvasInstance.keyReleased(Phone.SELECT);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != FW.fw, "the MIDlet to end");
    }
}

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Test
    public void mainMenuShowsTheTextPagesAndExits() {
        Phone.start();
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(Engine.textMenu, BookReader.title);
        assertEquals(6, ListMenu.getItemCount());
        String[] pages = {"Помощь", "О программе", "Наши приложения"};
        String[] starts = {"Клавиши:", "Читалка книг для телефона.", "Наши приложения:"};
        // a tap low in the second row, whose rows are two pixels taller for their lines
        PointerCanvas canvas = (PointerCanvas) MainCanvas.canvasInstance;
        canvas.pointerPressed(ListMenu.leftOffset + 10, ListMenu.yv + (ListMenu.ih + 2) + ListMenu.ih);
        Phone.sleep(30);
        canvas.pointerReleased(ListMenu.leftOffset + 10, ListMenu.yv + (ListMenu.ih + 2) + ListMenu.ih);
        Phone.idle();
        assertEquals(1, ListMenu.getSelectedIndex());
        for (int i = 0; i < pages.length; i++) {
            Phone.press(Phone.DOWN);
            Phone.press(Phone.SELECT);
            assertEquals(pages[i], BookReader.title);
            assertEquals(starts[i], BookReader.content.substring(0, BookReader.content.indexOf('\u0003')));
            Phone.press(Phone.SOFT_LEFT);
            assertEquals(Engine.textMenu, BookReader.title);
        }
        Phone.press(Phone.DOWN);
        MainCanvas.canvasInstance.keyPressed(Phone.SELECT);
        MainCanvas.canvasInstance.keyReleased(Phone.SELECT);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != FW.fw, "the MIDlet to end");
    }
}

/*
 * Expects fifteen characters to become thirty hex digits, one cp1251 byte each.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextCodecTest {
    @Test
    public void requestTextIsSentAsOneCp1251BytePerCharacter() {
        assertEquals("C0FFA8B8AABAB2B3AFBFA5B4A1A2B9", TextCodec.toHexString("АяЁёЄєІіЇїҐґЎў№"));
    }
}

/**
 * Text encoding utils
 */
public final class TextCodec {
    // Кодовый ключ 1
    public static int[] keyOne = new int[] {0, 0, 0};
    // Кодовый ключ 2
    public static int[] keyTwo = new int[] {0, 0, 0};

    static {
        // Кодовый ключ 3
        int[] keyThree = new int[] {0, 0, 0, 0, 0, 0};
    }

    /**
     * Maps shifted single-byte codes to their Unicode characters
     * @param inputStr
     * @return converted string
     */
    public static String normalizeCodepage(String inputStr) {
        // Builds the result one character at a time; characters are remapped independently, so
        // output length always equals input length.
        StringBuffer b = new StringBuffer();
        int tmp;
        int len = inputStr.length();

        for (int i  = 0; i < len; i++) {
            tmp = (int)(inputStr.charAt(i));
            // Only codes strictly above 128 are shifted; 128 itself and all lower codes pass
            // through unchanged before the table lookup. For example, 200 becomes 1304.
            if (tmp > 128) {
                tmp += 1104;
            }
            
            // Looks up the shifted code; a value not listed in the table keeps its shifted code.
            switch (tmp) {
                case 66530:
                    tmp = 96;
                    break;
                case 66534:
                    tmp = 45;
                    break;
                case 66544:
                    tmp = 32;
                    break;
                case 66545:
                    tmp = 1038;
                    break;
                case 66546:
                    tmp = 1118;
                    break;
                case 66549:
                    tmp = 1168;
                    break;
                case 66552:
                    tmp = 1025;
                    break;
                case 66553:
                    tmp = 169;
                    break;
                case 66554:
                    tmp = 1028;
                    break;
                case 66555:
                    tmp = 34;
                    break;
                case 66558:
                    tmp = 174;
                    break;
                case 66559:
                    tmp = 1031;
                    break;
                case 66560:
                    tmp = 176;
                    break;
                case 66561:
                    tmp = 177;
                    break;
                case 66562:
                    tmp = 1030;
                    break;
                case 66563:
                    tmp = 1110;
                    break;
                case 66564:
                    tmp = 1169;
                    break;
                case 66568:
                    tmp = 1105;
                    break;
                case 66569:
                    tmp = 8470;
                    break;
                case 66570:
                    tmp = 1108;
                    break;
                case 66571:
                    tmp = 34;
                    break;
                case 66575:
                    tmp = 1111;
                    break;
                case 1143:
                    tmp = 96;
                    break;
            }
            // The cast to char keeps only the low 16 bits of the final code.
            b.append(String.valueOf((char)tmp));
        }
        return b.toString();
    }

    /**
     * Encodes each character as two upper-case hex digits of its cp1251 code
     * @param edStr
     * @return hex string
     */
    public static String toHexString(String edStr) {
        StringBuffer sr = new StringBuffer();
        int XD, a1, i;
        String YD, vsHEXstr;
        a1 = edStr.length();
        // Each character yields at least two hex digits.
        for (i = 0; i < a1;i++) {
            XD = (int)edStr.charAt(i);
            XD = toCp1251Code(XD);
            vsHEXstr = Integer.toHexString(XD);
            vsHEXstr = vsHEXstr.toUpperCase();
            YD = vsHEXstr; 
            // A single-digit value is padded with a leading zero, so 10 becomes "0A". A value
            // above 255 produces three or more digits and is not padded or truncated.
            if (vsHEXstr.length() == 1) {
                YD = "0" + vsHEXstr;
            }
            sr.append(YD);
        }
        return sr.toString();
    }
    
    /**
     * Maps a Unicode code point to a single-byte code: first by the explicit table, then by the
     * general offset below.
     */
    private static int toCp1251Code(int XD) {
        switch (XD) {
          case 1025:
            XD = 168;
            break;
          case 1105:
            XD = 184;
            break;
          case 1038:
            XD = 161;
            break;
          case 1118:
            XD = 162;
            break;
          case 1168:
            XD = 165;
            break;
          case 1028:
            XD = 170;
            break;
          case 1031:
            XD = 175;
            break;
          case 1030:
            XD = 178;
            break;
          case 1110:
            XD = 179;
            break;
          case 1169:
            XD = 180;
            break;
          case 8470:
            XD = 185;
            break;
          case 1108:
            XD = 186;
            break;
          case 1111:
            XD = 191;
            break;
        }
        
        // Table results are all at most 255, so they are never reduced again. Other values above
        // 255 drop by 848: 1040 becomes 192. Values of 255 or less are returned unchanged.
        if (XD > 255) {
            XD = XD - 848;
        }
        
        return XD;
    }

    /**
     * Maps single-byte cp1251 codes to their Unicode characters
     * @param str one character per cp1251 byte
     * @return converted string
     */
    public static String decodeCp1251(String str) {
        StringBuffer b = new StringBuffer();
        int XD;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            XD = (int)str.charAt(i);
            // The two explicit cases produce codes above 255, so the range check below leaves them
            // alone.
            switch (XD) {
              case 168:
                XD = 1025;
                break;
              case 184:
                XD = 1105;
                break;
            }
            // Only 192..255 are shifted up by 848, so 192 becomes 1040 and 255 becomes 1103. Codes
            // below 192, other than the two special ones, stay as they are.
            if (XD > 191 && XD < 256) {
                XD = XD + 848;
            }
            b.append((char)XD);
        }
        return b.toString();
    }

    /**
     * XORs each character with the key, cycling through the key
     * @param theStr
     * @param Bloobs key
     * @return transformed string
     */
    public static String xorWithKey(String theStr, int[] Bloobs) {
        // The key position advances once per character and wraps to the start, so a three-element
        // key applies elements 0, 1, 2, 0, 1, ... in turn.
        StringBuffer b = new StringBuffer();
        char tmpChar;
        int key = 0, tmpKey;
        int len = theStr.length();
        for (int i  = 0; i < len; i++) {
            tmpChar = theStr.charAt(i);
            // An empty key array throws on the first character, but an empty input string returns
            // an empty string without touching the key. XOR is its own inverse, so a second call
            // with the same key, starting from position 0, restores the original string.
            tmpKey = (int)tmpChar ^ Bloobs[key];
            key++;
            if (key == Bloobs.length) {
                key = 0;
            }
            // Bits of the XOR result above 16 are dropped by the char cast, so key values above
            // 65535 lose their upper bits.
            b.append(String.valueOf((char)tmpKey));
        }
        return b.toString();
    }
}

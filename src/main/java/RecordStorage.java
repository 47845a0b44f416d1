import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * RMS storage helpers
 */
public final class RecordStorage {

    public static boolean settingEnabled = false;

    public static RecordStore recordStore;

    public static String[] settings;

    /**
     * Opens recordstore
     * @param id_store
     */
    public static void openStore(String id_store) {
        try {
            // If opening fails, recordStore keeps its previous value.
            recordStore = RecordStore.openRecordStore(id_store, true);
        } catch (Exception E) {
            Engine.log("RMS OPEN ERROR " + E.toString() + E.getMessage());
        }
    }

    public static void closeStore() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception E) {        
        }
    }

    /**
     * Deletes recordstore
     * @param id_store 
     */
    public static void deleteStore(String id_store) {
        try {
            RecordStore.deleteRecordStore(id_store);
        } catch (Exception E){
        }
    }

    /**
     * Appends a string as a new record
     * @param data
     *
     * @return record identifier of the added record, or -1 on error
     */
    public static int appendString (String data) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bos);
            // writeUTF adds a 2-byte length prefix, so readString must read the record back with
            // readUTF. Encodings over 65535 bytes throw and give -1.
            os.writeUTF(data);
            byte[] buffer = bos.toByteArray();
            return recordStore.addRecord(buffer, 0, buffer.length);
        } catch (Exception E){
            Engine.log("RMS SAVE ERROR " + E.toString() + E.getMessage());
            return -1;
        }
    }

    /**
     * Updates entry with provided string
     * @param data
     * @param id_rec record identifier
     */
    public static void updateString (String data, int id_rec) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bos);
            os.writeUTF(data);
            byte[] buffer = bos.toByteArray();
            recordStore.setRecord(id_rec, buffer, 0, buffer.length);
        } catch (Exception E){
        }
    }

    /**
     *
     * @param img image for save, not null
     *
     * @return record identifier of saved image data, or -1 on error
     */
    public static int saveImage(Image img) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bos);
            // read RGB
            int[] buf = new int [img.getHeight()*img.getWidth()];
            // Pixels are stored as 4-byte ARGB ints, row by row. A 10x20 image gives an 800-byte
            // record.
            img.getRGB(buf, 0, img.getWidth(), 0, 0, img.getWidth(),
                    img.getHeight());
            // dump into array
            for (int i = 0; i < buf.length; i++) {
                os.writeInt(buf[i]);
            }
            byte[] b_img = bos.toByteArray();
            return recordStore.addRecord(b_img, 0, b_img.length);
        } catch (Exception E) {
        }
        return -1;
    }

    /**
     *
     * @param id_rec record identifier
     * @param width width in pixels
     * @param height height in pixels
     *
     * @return an image loaded from storage, or null in case of error
     */
    public static Image loadImage(int id_rec, int width, int height) {
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(
                recordStore.getRecord(id_rec));
            DataInputStream dis = new DataInputStream(is);
            byte[] buf = null;
            // width and height must match the saved image. If the record holds fewer than
            // width*height*4 bytes, readFully throws and null is returned. Extra bytes are
            // ignored.
            buf = new byte[width*height*4];
            dis.readFully(buf);
            int[] img = null;
            img = new int[width*height];
            ByteArrayInputStream is2 = new ByteArrayInputStream(buf);
            DataInputStream dis2 = new DataInputStream(is2);
            // read into RGB
            for (int i = 0; i < img.length; i++) {
                img[i] = dis2.readInt();
            }
            // true keeps the alpha byte of each stored pixel.
            return Image.createRGBImage(img, width, height, true);            
        } catch (Exception E) {
        }
        return null;
    }

    /**
     *
     * @return next record identifier in the store, or -1 on error
     */
    public static int nextRecordId() {
        try {
            return recordStore.getNextRecordID();
        } catch (Exception e) {
            return -1;
        }        
    }

    /**
     *
     * @param index record identifier to read
     * @return a string from storage, or empty string on error
     */
    public static String readString(int index) {
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(
                 recordStore.getRecord(index));
            DataInputStream dis = new DataInputStream(is);
            String str = dis.readUTF();
            return str;
        } catch (Exception e) {
            Engine.log("RMS READ ERROR " + e.toString() + " " + e.getMessage() + " " + index);
            return "";
        }
    }

    /**
     *
     * @return number of entries in recordstore
     */
    public static int getRecordCount() {
        try {
            return recordStore.getNumRecords();
        } catch (Exception e) {
            Engine.log("RMS NUM ERROR " + e.toString() + e.getMessage());
            return 0;
        }
    }

    /**
     * Writes loaded settings to the recordstore
     */
    public static void saveSettings() {
        // Setting i lives in record i+1, because RMS record identifiers start at 1. Each of the 17
        // records is overwritten in place, and updateString ignores failures, so a missing record
        // is skipped without notice.
        openStore("ar-set");
        for (int i = 0; i < 17; i++) {
            updateString(settings[i], i + 1);
        }
        closeStore();
    }

    /**
     * Sets and saves setting identified by index
     *
     * @param idx index in range [0..16]
     * @param newSetting new data to set
     */
    public static void setSetting(int idx, String newSetting) {
        // Needs loadSettings to have filled settings first, since settings[idx] is written before
        // the record.
        openStore("ar-set");
        settings[idx] = newSetting;
        updateString(settings[idx], idx+1);
        closeStore();
    }

    /**
     * Read settings from the recordstore
     */
    public static void loadSettings() {
        openStore("ar-set");
        // After 17 appends to a fresh store the next identifier is 18, so a lower value means the
        // defaults were never fully written. An error in nextRecordId gives -1, which also
        // triggers a reset and discards stored values.
        if (nextRecordId() == 1 || nextRecordId() < 18 ) {
            resetSettings();
            // resetSettings closes the store on exit, so it must be opened again before reading.
            openStore("ar-set");
        }        
        if (settings == null || settings.length != 17) {
            settings = new String[17];
        }        
        for (int i = 0; i < 17; i++) {
            // readString returns "" on error, which cannot be told apart from a stored empty value
            // such as the defaults at indexes 13 to 15.
            settings[i] = readString(i+1);
        }
        closeStore();

        // This only ever sets the flag to true. A later load with a different value leaves it
        // unchanged.
        if (settings[2].startsWith("1")) {
            settingEnabled = true;
        }

        // A value that does not parse gives color index 0.
        BookReader.colorIndex = TextUtil.parseIntOrZero(settings[10]);
    }

    /**
     * Reset options to defaults
     */
    private static void resetSettings() {
        // The store is deleted first so that the new records get identifiers 1 to 17 in the same
        // order as the array.
        deleteStore("ar-set");
        openStore("ar-set");
        settings = new String[]{randomName()+"", "1", "1", "5",
            "0", "8", "rus", "0", "0", "6", "0", "0", "0",
            "", "", "", "0"};
        for (int i = 0; i < 17; i++) {
            appendString(settings[i]);
        }
        closeStore();
    }

    /**
     * Builds "b" followed by nine random letters or digits
     */
    private static String randomName() {
        Random gen = new Random();
        String rnd = "b";
        int i = 0, tries = 0;
        do {
            // The remainder can be negative, from -127 to 127. Negative values match no range and
            // are drawn again.
            i = gen.nextInt()%128;

            if ((i>47) & (i<58)) {
                rnd += (char)i;
                tries++;
            }
            if ((i>64) & (i<91)) {
                rnd += (char)i;
                tries++;
            }
            if ((i>96) & (i<123)) {
                rnd += (char)i;
                tries++;
            }
        } while(tries != 9);
        return rnd;
    }
}

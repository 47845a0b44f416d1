/**
 * Builds a list of options rows, shows it through a choice dialog, and writes the edited values
 * back only when the dialog returns 1. Each row is seeded from RecordStorage.settings or
 * BookReader.colorIndex. On acceptance the rows are read back by fixed position, so the order of
 * the addItem calls decides which setting each position maps to. Setting 5 is shown as a 0/1/2
 * choice, and setting 4 is split into two bit flags. RecordStorage.saveSettings runs once, after
 * every field has been written.
 */
public final class OptionsMenu {
    public static void show() {
        ListMenu.reset();
        StringStore.loadLanguage(6);
        StringList options = new StringList();
        options.split(StringStore.stringAt(8), '/');
        ItemData __d;
        // mt encodes settings[5] for display: 8 becomes "0", 0 becomes "1" and 16 becomes "2". Any
        // other stored number leaves mt empty.
        String mt = "";
        if (TextUtil.parseIntOrZero(RecordStorage.settings[5]) == 8)
            mt = "0";
        if (TextUtil.parseIntOrZero(RecordStorage.settings[5]) == 0)
            mt = "1";
        if (TextUtil.parseIntOrZero(RecordStorage.settings[5]) == 16)
            mt = "2";


        // Position 0 is a header row that carries no setting and is never read back.
        ListMenu.addItem( __d = new ItemData(StringStore.stringAt(6), "",
                "", HudRenderer.getFrameImage(9), 0, 3, 0,
                "", ""));

        ListMenu.addItem( __d = new ItemData(
                StringStore.stringAt(3), StringStore
                .stringAt(4),
                RecordStorage.settings[7], ListMenu.getBlankImage(), 0, 100, 0,
                "", ""));
        ListMenu.addItem( __d = new ItemData(StringStore
                .stringAt(5), "",
                RecordStorage.settings[1], ListMenu.getBlankImage(), 0, 13, 0,
                "", ""));

        ListMenu.addItem( __d = new ItemData(StringStore
                .stringAt(15), StringStore.stringAt(16),
                RecordStorage.settings[9], ListMenu.getBlankImage(), 0, 100, 0,
                "", ""));
        ListMenu.addItem( __d = new ItemData(StringStore
                .stringAt(7), StringStore.stringAt(8), mt,
                ListMenu.getBlankImage(), 0, 100, 0, "", ""));

        // Rows 5 and 6 show bit 1 and bit 2 of settings[4] as "0" or "1". For example, a stored
        // "3" shows "1" on both rows.
        ListMenu.addItem( __d = new ItemData(StringStore
                .stringAt(9), "",
                (TextUtil.parseIntOrZero(RecordStorage.settings[4]) & 1) == 0 ? "0"
                        : "1", ListMenu.getBlankImage(), 0, 13, 0, "", ""));

        ListMenu.addItem( __d = new ItemData(StringStore
                .stringAt(10), "",
                (TextUtil.parseIntOrZero(RecordStorage.settings[4]) & 2) == 0 ? "0"
                        : "1", ListMenu.getBlankImage(), 0, 13, 0, "", ""));
        // This row is seeded from BookReader.colorIndex rather than from settings[10], although
        // accepting the dialog writes both.
        ListMenu.addItem( __d = new ItemData(StringStore
                .stringAt(11), StringStore.stringAt(12),
                BookReader.colorIndex + "", ListMenu.getBlankImage(), 0, 100,
                0, "", ""));

        ListMenu.addItem( __d = new ItemData(StringStore
                .stringAt(13), StringStore.stringAt(14),
                RecordStorage.settings[11], ListMenu.getBlankImage(), 0, 100,
                0, "", ""));

        if ((BookReader.showChoice(StringStore.stringAt(0),
                StringStore.stringAt(1), StringStore.stringAt(2), 0, 0, 0)) == 1) {
            HudRenderer.drawHint(1);
            // These positions must match the addItem order above, so inserting a row shifts every
            // later index.
            __d = (ItemData) ListMenu.items.elementAt(1);
            RecordStorage.settings[7] = __d.description;
            __d = (ItemData) ListMenu.items.elementAt(2);
            RecordStorage.settings[1] = __d.description;
            __d = (ItemData) ListMenu.items.elementAt(3);
            RecordStorage.settings[9] = __d.description;
            __d = (ItemData) ListMenu.items.elementAt(4);
            // This reverses the mt mapping. A description that starts with none of "0", "1" or "2"
            // leaves settings[5] as it was.
            if (__d.description.startsWith("0"))
                RecordStorage.settings[5] = "8";
            if (__d.description.startsWith("1"))
                RecordStorage.settings[5] = "0";
            if (__d.description.startsWith("2"))
                RecordStorage.settings[5] = "16";
            __d = (ItemData) ListMenu.items.elementAt(5);
            // tmp rebuilds settings[4] from the two flag rows only, so "1" and "1" give 1|2 = 3,
            // and any other bits previously stored there are not kept.
            int tmp = 0;

            if (__d.description.startsWith("1"))
                tmp = 1;
            __d = (ItemData) ListMenu.items.elementAt(6);
            if (__d.description.startsWith("1"))
                tmp |= 2;
            RecordStorage.settings[4] = tmp + "";
            __d = (ItemData) ListMenu.items.elementAt(7);
            BookReader.colorIndex = TextUtil
                    .parseIntOrZero(__d.description);
            RecordStorage.settings[10] = BookReader.colorIndex + "";

            __d = (ItemData) ListMenu.items.elementAt(8);
            RecordStorage.settings[11] = __d.description;

            RecordStorage.saveSettings();
        } else {
            // When the dialog is declined, only hint 2 is drawn and no setting is changed or
            // saved.
            HudRenderer.drawHint(2);
        }
    }
}

/*
 * Holds one item's display data as public mutable fields: four strings, an icon and three
 * integers.
 */
import javax.microedition.lcdui.Image;

public final class ItemData
{
    public String title;
    public String caption;
    public String description;
    public String link;
    public Image icon;
    public int count;
    public int level;
    public int type;

    /**
     * Starts every string empty and the icon as a 1x1 image whose single zero ARGB pixel is fully
     * transparent, so no field is null.
     */
    public ItemData() {
        title = "";
        description = "";
        type = 0;
        caption = "";
        count = 0;
        level = 0;
        link = "";
        icon = Image.createRGBImage(new int[1], 1, 1, true);
    }

    public ItemData(String title, String caption, String description, Image icon, int count, int level, int type, String link, String action) {
        this.title = title;
        this.caption = caption;
        this.description = description;
        this.icon = icon;
        this.count = count;
        this.level = level;
        this.type = type;
        this.link = link;
    }
}

/**
 * Wraps one shared StringList in static methods, so strings loaded or split here can be read by
 * index anywhere in the program.
 */
public final class StringStore {
   public static StringList strings = new StringList();

   public static int count() {
      return strings.size();
   }

   public static String stringAt(int index) {
      return (String)strings.items.elementAt(index);
   }

   public static void loadLanguage(int record) {
      strings.loadLanguage(record);
   }

   public static void split(String text, char separator) {
      strings.split(text, separator);
   }
}

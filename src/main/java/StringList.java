/*
 * Keeps an ordered list of strings made by splitting text on a separator character. One source is
 * a language file whose name is RecordStorage.settings[6] plus ".lng".
 */
import java.util.Vector;

public final class StringList {
   public Vector items;

   public StringList() {
      this.items = new Vector();
   }

   public final int size() {
      return this.items.size();
   }

   public final String get(int index) {
      return (String)this.items.elementAt(index);
   }

   public final void loadLanguage(int record) {
      this.split(ResourceLoader.readRecords(new StringBuffer().append(RecordStorage.settings[6]).append(".lng").toString(), record, 1, true, 202), '|');
   }

   public final void split(String text, char separator) {
      // Each split replaces the earlier contents rather than appending to them.
      this.items.removeAllElements();
      int length = text.length();
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < length; ++i) {
         char ch;
         if((ch = text.charAt(i)) == separator) {
            // Empty fields between adjacent separators are kept as empty strings.
            if(buffer.length() >= 0) {
               this.items.addElement(buffer.toString());
            }

            buffer = new StringBuffer();
         } else {
            buffer.append(String.valueOf(ch));
         }
      }

      // A trailing empty field is dropped, so "a||b|" yields "a", "", "b".
      if(buffer.length() > 0) {
         this.items.addElement(buffer.toString());
      }

   }
}

/**
 * Formats BookReader.content in slices of maxTextLength characters, advancing charOffset before
 * each slice and storing the wrapped height from TextView.wrapText in textHeight. The loop runs
 * while BookReader.formatting is true. The slice that reaches the end gets trailing blank lines,
 * sets singlePage and clears formatting to stop the loop. Fonts are reloaded before every wrap.
 */
public final class TextFormatter implements Runnable {

   public final void run() {
      BookReader.formatting = true;

      while(BookReader.formatting) {
         String padding;
         int remaining;
         if(!BookReader.singlePage) {
            BookReader.charOffset = BookReader.charOffset + BookReader.maxTextLength;
            // Example: with length 1000 and maxTextLength 300, an offset of 600 becomes 900; 1200
            // is not below 999, so remaining is 99 and characters 900 to 998 are wrapped.
            if(BookReader.charOffset + BookReader.maxTextLength < BookReader.content.length() - 1) {
               Engine.log("FORMAT PART: " + BookReader.charOffset + "-" + (BookReader.charOffset + BookReader.maxTextLength) + " FROM " + BookReader.content.length());
               Engine.loadFonts();
               BookReader.textHeight = TextView.wrapText(BookReader.content.substring(BookReader.charOffset, BookReader.charOffset + BookReader.maxTextLength), 1);
               BookReader.singlePage = false;
            } else {
               remaining = BookReader.content.length() - BookReader.charOffset - 1;
               padding = "";

               // Blank lines so the last part can scroll past the bottom bar.
               for(int i = 0; i < Engine.aticImage.getHeight() / Engine.fontHeight + 1; ++i) {
                  padding = padding + '\r';
               }

               Engine.log("FORMAT PART: " + BookReader.charOffset + "-" + (BookReader.charOffset + remaining) + " FROM " + BookReader.content.length());
               Engine.loadFonts();
               BookReader.textHeight = TextView.wrapText(BookReader.content.substring(BookReader.charOffset, BookReader.charOffset + remaining) + " " + padding + " ", 1);
               BookReader.singlePage = true;
               BookReader.formatting = false;
            }
         }

         Engine.collectGarbage();
      }

   }
}

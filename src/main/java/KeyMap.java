/**
 * Turns raw key codes and touch positions into logical inputs. matchesDirection first rotates the
 * requested direction by ImageTransform.transform so arrows stay aligned with the rotated view,
 * then accepts the Canvas game action or number key for that side. The left and right tests also
 * accept a pointer held in a 50-pixel-wide corner inside the bottom bar, whose depth is
 * aticImage's height.
 */
public final class KeyMap {

   public static boolean isNumberKey(int key, int value) {
      // 48 is the code of '0', so value 5 matches key 53.
      return key == value + 48;
   }

   public static boolean matchesDirection(int direction, int key) {
      switch(ImageTransform.transform) {
      case 3:
         direction += 2;
         break;
      case 5:
         ++direction;
         break;
      case 6:
         direction += 3;
      }

      if(direction > 4) {
         direction -= 4;
      }

      // Directions run clockwise: 0 or 4 up (Canvas.UP 1, key '2'), 1 right (RIGHT 5, '6'), 2 down
      // (DOWN 6, '8'), 3 left (LEFT 2, '4'). For example, transform 3 turns direction 3 into 5,
      // then 1, so the right keys match.
      switch(direction) {
      case 0:
      case 4:
         switch(key) {
         case -59:
         case -1:
         case 1:
         case 50:
            return true;
         default:
            return false;
         }
      case 1:
         switch(key) {
         case -62:
         case -4:
         case 5:
         case 54:
            return true;
         default:
            return false;
         }
      case 2:
         switch(key) {
         case -60:
         case -2:
         case 6:
         case 56:
            return true;
         default:
            return false;
         }
      case 3:
         switch(key) {
         case -61:
         case -3:
         case 2:
         case 52:
            return true;
         default:
            return false;
         }
      default:
         return false;
      }
   }

   public static boolean isActionKey(int key) {
      switch(key) {
      case -26:
      case -5:
      case 8:
      case 20:
      case 53:
         return true;
      default:
         return false;
      }
   }

   private static boolean isLeftTouch(int key) {
      switch(key) {
      case -6:
      case 21:
      case 49:
         return true;
      default:
         return PointerCanvas.isPointerDown() && PointerCanvas.getTouchY() > Engine.getWidth() - Engine.aticImage.getHeight() && PointerCanvas.getTouchX() < 50;
      }
   }

   private static boolean isRightTouch(int key) {
      switch(key) {
      case -7:
      case 22:
      case 51:
         return true;
      default:
         return PointerCanvas.isPointerDown() && PointerCanvas.getTouchY() > Engine.getWidth() - Engine.aticImage.getHeight() && PointerCanvas.getTouchX() > Engine.getHeight() - 50;
      }
   }

   public static boolean isRightKey(int key) {
      return isRightTouch(key);
   }

   public static boolean isLeftKey(int key) {
      return isLeftTouch(key);
   }

   public static boolean isBackKey(int key) {
      switch(key) {
      case -11:
      case -8:
      case 42:
         return true;
      default:
         return false;
      }
   }

   public static boolean isPoundKey(int key) {
      switch(key) {
      case 35:
         return true;
      default:
         return false;
      }
   }
}

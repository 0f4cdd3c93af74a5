/*
 * Character helpers: digit value in a radix, a radix check accepting 2 to 36 inclusive, and a
 * whitespace test accepting Java whitespace or Unicode space characters.
 */
package kotlin.text;

@kotlin.Metadata
class b_2 {
   public static final int a(char ch, int radix) {
      return Character.digit(ch, radix);
   }

   public static final int a(int radix) {
      if (2 <= radix && radix <= 36) {
         return radix;
      } else {
         throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new kotlin.ranges.IntRange(2, 36));
      }
   }

   public static final boolean a(char ch) {
      return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
   }
}

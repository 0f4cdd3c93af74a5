/*
 * Compares two chars: equal chars always match, and with ignoreCase, matching uppercase forms or
 * else matching lowercase forms also match.
 */
package kotlin.text;

@kotlin.Metadata
class c extends b_2 {
   public static final boolean a(char first, char second, boolean ignoreCase) {
      if (first == second) {
         return true;
      } else if (!ignoreCase) {
         return false;
      } else if (Character.toUpperCase(first) == Character.toUpperCase(second)) {
         return true;
      } else {
         return Character.toLowerCase(first) == Character.toLowerCase(second);
      }
   }
}

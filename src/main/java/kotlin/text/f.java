/*
 * Interface requiring implementers to expose an int mask and int value.
 */
package kotlin.text;

@kotlin.Metadata
interface f {
   int getMask();

   int getValue();
}

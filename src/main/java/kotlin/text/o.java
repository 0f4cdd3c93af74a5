/*
 * Package-private subclass of n that adds no members; p extends it.
 */
package kotlin.text;

@kotlin.Metadata
class o extends n {}

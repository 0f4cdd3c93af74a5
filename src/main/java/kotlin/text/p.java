/*
 * Package-private subclass of o that adds no members; q extends it.
 */
package kotlin.text;

@kotlin.Metadata
class p extends o {}

/*
 * Empty package-private class with no members; o in this package extends it.
 */
package kotlin.text;

@kotlin.Metadata
class n {}

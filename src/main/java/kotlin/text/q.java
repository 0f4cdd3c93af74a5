/*
 * Package-private subclass of p that adds no members of its own.
 */
package kotlin.text;

@kotlin.Metadata
class q extends p {}

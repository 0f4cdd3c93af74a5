/*
 * Package-private subclass of r that adds no members of its own.
 */
package kotlin.text;

@kotlin.Metadata
class s extends r {}

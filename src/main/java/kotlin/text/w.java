/*
 * Package-private subclass of v that adds no members of its own.
 */
package kotlin.text;

@kotlin.Metadata
class w extends v {}

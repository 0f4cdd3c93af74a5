/*
 * Public final subclass of x that declares no members of its own.
 */
package kotlin.text;

@kotlin.Metadata
public final class m extends x {}

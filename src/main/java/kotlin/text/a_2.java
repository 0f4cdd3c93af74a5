/*
 * Public final subclass of c that adds no members of its own.
 */
package kotlin.text;

@kotlin.Metadata
public final class a_2 extends c {}

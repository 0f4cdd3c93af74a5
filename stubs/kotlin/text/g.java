package kotlin.text;

/**
 * Stands in for the missing link g, the element type of h; nothing in the chain reads a member
 * of it.
 */
@kotlin.Metadata
public final class g {}

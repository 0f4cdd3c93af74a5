package kotlin.text;

/**
 * Stands in for the missing link x, the empty base class of m.
 */
@kotlin.Metadata
class x {}

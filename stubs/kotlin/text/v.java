package kotlin.text;

/**
 * Stands in for the missing link v, the empty base class of w.
 */
@kotlin.Metadata
class v {}

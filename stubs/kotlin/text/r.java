package kotlin.text;

/**
 * Stands in for the missing link r, the empty base class of s.
 */
@kotlin.Metadata
class r {}

/*
 * Public interface extending h, a MatchGroup collection, adding no members.
 */
package kotlin.text;

@kotlin.Metadata
public interface i extends h {}

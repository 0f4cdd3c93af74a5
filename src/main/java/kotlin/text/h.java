package kotlin.text;

import java.util.Collection;

/**
 * A Collection of MatchGroup elements that adds no members itself.
 */
@kotlin.Metadata
public interface h extends Collection<MatchGroup> {}

package kotlin.text;

import java.util.Collection;

/**
 * A Collection of g elements that adds no members itself.
 */
@kotlin.Metadata
public interface h extends Collection<g> {}

package com.b.a;

/**
 * Stand-in for the obfuscated log adapter of the pretty-logger library: decides which messages f
 * writes.
 */
public interface a_2 {

    /**
     * Whether a message of this priority (android.util.Log's levels) and tag is written.
     */
    boolean a(int priority, String tag);
}

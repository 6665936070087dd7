/*
 * Declares a single int constant, _all, equal to zero, and nothing else.
 */
package com.parse.radgram;

public class BR {
    static public final int _all = 0;
}

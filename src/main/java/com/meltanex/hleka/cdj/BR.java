/*
 * Numeric ids of the bindable variables; the mapper and the binding compare against them.
 */
package com.meltanex.hleka.cdj;

public class BR {
    public static final int _all = 0;
    public static final int jokeViewModel = 1;
}

package com.garlerio.analytics;

import java.text.DecimalFormat;

/**
 * Holds a shared {@link DecimalFormat} instance.
 */
public final class NumberFormats {
    /**
     * Shared {@link DecimalFormat} instance.
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat();
}

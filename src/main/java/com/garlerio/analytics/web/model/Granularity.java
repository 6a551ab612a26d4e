/*
 * Numbered granularity levels, each with a fixed int code from 0 to 6 that fromValue maps back to
 * its constant.
 */
package com.garlerio.analytics.web.model;

public enum  Granularity {
    NO_GRANULARITY (0),
    LAST_DAY(1),
    DAY(2),
    WEEK(3),
    MONTH(4),
    QUARTER(5),
    YEAR(6);

    private int value;

    Granularity (int granularityValue) {
        value = granularityValue;
    }
    /**
     * Linear scan over all constants; any code outside 0 to 6 returns null, so callers must check.
     */
    public static Granularity fromValue(int value){
        for(Granularity e : Granularity.values()){
            if(value == e.getValue()) return e;
        }
        return null;
    }

    public final int getValue() {
        return value;
    }
}

/*
 * Maps each Granularity ordinal to a case number from 1 to 4 for LAST_DAY, WEEK, MONTH and YEAR,
 * leaving any other value at 0. Each assignment is caught on its own, so a constant missing at
 * runtime skips only its own entry.
 */
package com.garlerio.analytics;

import com.garlerio.analytics.web.model.Granularity;

// Case index for each Granularity value, used when switching over it
final class PeriodSwitchMap {
    static final int[] granularityCase = new int[Granularity.values().length];

    static {
        try {
            granularityCase[Granularity.LAST_DAY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            granularityCase[Granularity.WEEK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            granularityCase[Granularity.MONTH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            granularityCase[Granularity.YEAR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}

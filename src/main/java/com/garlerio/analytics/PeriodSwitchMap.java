package com.garlerio.analytics;

import com.garlerio.analytics.web.model.Granularity;

// Case index for each Granularity value, used when switching over it
final class PeriodSwitchMap {
    static final int[] $SwitchMap$com$garlerio$analytics$web$model$Granularity = new int[Granularity.values().length];

    static {
        try {
            $SwitchMap$com$garlerio$analytics$web$model$Granularity[Granularity.LAST_DAY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$garlerio$analytics$web$model$Granularity[Granularity.WEEK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$garlerio$analytics$web$model$Granularity[Granularity.MONTH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$garlerio$analytics$web$model$Granularity[Granularity.YEAR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}

/*
 * Registers empty shadows in place of Robolectric's defaults so TabHost and TabSpec run their real
 * code and tab contents join the view tree.
 */
package com.garlerio.analytics;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's TabHost shadow, which never adds tab contents to the view tree, so the
 * real TabHost runs: use with @Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class}).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

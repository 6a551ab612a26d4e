/*
 * View.OnClickListener that accepts clicks and ignores them.
 */
package com.garlerio.analytics;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // no operation
    }
}

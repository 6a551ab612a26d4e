/*
 * Hosts the settings screen, whose fragment is declared in the layout, with a two-item options
 * menu. Refresh starts SettingsRefreshTask and posts a toast, and sign out posts the inherited
 * signOutDialog that onCreate creates. Here id 1 is sign out, while the dashboard and help menus
 * use id 1 for settings and 2 for sign out.
 */
package com.garlerio.analytics;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.garlerio.analytics.cache.ChartCache;

public class SettingsActivity extends AnalyticsBaseActivity {
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_layout);
        ChartCache.getInstance();
        handler = new Handler();
        signOutDialog = new SignOutDialog(this);
        getSupportFragmentManager().findFragmentById(R.id.settings_frag);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0 and 1 must match the cases in onOptionsItemSelected.
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.dashboard_options_menu_refresh_label)
                .setIcon(R.drawable.options_menu_refresh);
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.dashboard_options_menu_signout_label)
                .setIcon(R.drawable.options_menu_sign_out);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case 0: {
                new SettingsRefreshTask(this).execute();
                // The toast is posted to the main-thread handler so it shows after the menu
                // callback returns.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(SettingsActivity.this,
                                R.string.dashboard_options_menu_refresh_toast, Toast.LENGTH_LONG)
                                .show();
                    }
                });
                result = true;
            }
                break;
            case 1: {
                // Showing the dialog is posted so it runs after the menu callback returns.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        signOutDialog.show();
                    }
                });
                result = true;
            }
                break;
            default: {
                // Any other item id goes to the default handling.
                result = super.onOptionsItemSelected(item);
            }
                break;
        }
        return result;
    }
}

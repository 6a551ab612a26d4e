/*
 * Shows the help screen, whose HelpFragment is declared in the layout, with a three-item options
 * menu. Refresh starts HelpRefreshTask and posts a toast, settings opens SettingsActivity, and
 * sign out posts the inherited signOutDialog. onCreate must create that dialog and the handler
 * before the menu is used.
 */
package com.garlerio.analytics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.garlerio.analytics.fragments.HelpFragment;

public class HelpActivity extends AnalyticsBaseActivity {
    private HelpFragment helpFragment;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity_layout);
        handler = new Handler();
        signOutDialog = new SignOutDialog(this);
        // The fragment comes from the layout, so this lookup must follow setContentView.
        helpFragment = (HelpFragment) getSupportFragmentManager()
                .findFragmentById(R.id.help_frag);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0, 1 and 2 must match the cases in onOptionsItemSelected.
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.dashboard_options_menu_refresh_label).setIcon(
                R.drawable.options_menu_refresh);
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.dashboard_options_menu_settings_label)
                .setIcon(R.drawable.options_menu_settings);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.dashboard_options_menu_signout_label).setIcon(
                R.drawable.options_menu_sign_out);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case 0: {
                new HelpRefreshTask(this).execute();
                // The toast is posted to the main-thread handler so it shows after the menu
                // callback returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HelpActivity.this,
                                R.string.dashboard_options_menu_refresh_toast, Toast.LENGTH_LONG)
                                .show();
                    }
                });
                result = true;
            }
                break;
            case 1: {
                // Unlike the tablet dashboard, settings here always opens as its own activity.
                startActivity(new Intent(this, SettingsActivity.class));
                result = true;
            }
                break;
            case 2: {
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
                result = super.onOptionsItemSelected(item);
            }
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the fragment's onResume directly each time the activity resumes.
        helpFragment.onResume();
    }

}

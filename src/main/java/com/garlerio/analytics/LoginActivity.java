/*
 * Collects a domain and password, checks that both are non-blank, and signs in through
 * BackendService.loginAsync while a non-cancelable progress dialog is shown; LoginCallback
 * receives the result. onCreate wires views, fonts and listeners, and fills both fields from
 * AppPreferences when both saved values exist. Static helpers take the activity as an argument and
 * update its fields, post error dialogs on uiHandler, or store credentials. Touch dispatch hides
 * the keyboard when a tap ends outside the focused text field, and the progress dialog's
 * visibility is carried across recreation through a saved flag.
 */
package com.garlerio.analytics;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.web2.BackendService;

public class LoginActivity extends AnalyticsBaseActivity {
    private View.OnClickListener loginClickListener = new NoOpClickListener();
    EditText domainEdit;
    EditText passwordEdit;
    RelativeLayout loginStartButton;
    boolean initialized;
    String domain;
    String password;
    Handler uiHandler;
    Handler backgroundHandler;
    /**
     * Counter that resetAttemptCount sets back to 0.
     */
    int attemptCount = 0;
    boolean buttonLocationRead = false;
    private ImageButton clearDomainButton;
    private TextView loginButtonText;
    private Typeface mediumTypeface;
    private Typeface regularTypeface;
    private BackendService backendService;
    /**
     * Two-element buffer sized for an x and y position.
     */
    int[] locationBuffer;
    private TextView appNameView;
    ProgressDialog progressDialog;
    boolean isTablet;

    /**
     * Queues an ErrorDialogRunnable on uiHandler, which onCreate creates on the main thread, so
     * the dialog is shown from that thread's queue; the activity must have passed onCreate.
     */
    static void postMessage(LoginActivity activity, String title, String message) {
        activity.uiHandler.post(new ErrorDialogRunnable(activity, title, message));
    }

    /**
     * Overwrites any saved username and password with the given values.
     */
    static void saveCredentials(String domain, String password) {
        AppPreferences.getInstance().setUsername(domain);
        AppPreferences.getInstance().setPassword(password);
    }

    /**
     * Sets the flag and always returns true.
     */
    static boolean markButtonLocationRead(LoginActivity activity) {
        activity.buttonLocationRead = true;
        return true;
    }

    /**
     * Sets the counter to 0 and always returns 0.
     */
    static int resetAttemptCount(LoginActivity activity) {
        activity.attemptCount = 0;
        return 0;
    }

    public final void attemptLogin() {
        domain = domainEdit.getText().toString();
        password = passwordEdit.getText().toString();

        // if there is www., we need to remove it automatically
        if ((domain != null) && (domain.length() > 4) && domain.startsWith("www.")) {
            domain = domain.substring(4);
        }

        final Resources resources = getResources();
        // The trim checks also reject whitespace-only input, e.g. a password of three spaces.
        if (domain.equals("") || password.equals("") || password.trim().equals("")
                || domain.trim().equals("")) {
            final AnalyticsHelper builder = new AnalyticsHelper(this,
                    resources.getString(R.string.login_error_message_title),
                    resources.getString(R.string.login_error_message_body_empty_fields));
            builder.setPositiveText(
                    resources.getString(R.string.login_error_message_dialog_ok)).show();
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(resources
                    .getString(R.string.login_dialog_message_body_wait));
            // Not cancelable, so the user cannot dismiss it while the login request is running.
            progressDialog.setCancelable(false);
            progressDialog.show();
            backendService.loginAsync(domain, password, new LoginCallback(this));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent evt) {
    
        // Focus is read before dispatch and again after, so the bounds test uses the view focused
        // once the touch was handled.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(evt);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the field's parent coordinates. Example: a field
            // with screen x 100 and left 20 touched at raw x 90 gives x = 10, which is left of 20,
            // so on ACTION_UP the keyboard is hidden.
            float x = evt.getRawX() + w.getLeft() - scrcoords[0];
            float y = evt.getRawY() + w.getTop() - scrcoords[1];
            if (evt.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
                            .getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_layout);

        isTablet = isTablet(this);

        // The keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-Regular.ttf");

        appNameView = (TextView) findViewById(R.id.appName);
        appNameView.setTypeface(mediumTypeface);

        // Shows the app name in upper case.
        appNameView.setText(appNameView.getText().toString().toUpperCase());// to-upper
        uiHandler = new Handler();
        backgroundHandler = new Handler();
        backendService = BackendService.getInstance();
        initialized = true;
        domainEdit = (EditText) findViewById(R.id.login_domain_name_edit);
        domainEdit.setTypeface(regularTypeface);
        passwordEdit = (EditText) findViewById(R.id.login_password_name_edit);
        passwordEdit.setTypeface(regularTypeface);
        passwordEdit.setOnEditorActionListener(new LoginEditorActionListener(this));
        clearDomainButton = (ImageButton) findViewById(R.id.login_domain_name_clear);
        clearDomainButton.setOnClickListener(new ClearDomainClickListener(this));
        loginStartButton = (RelativeLayout) findViewById(R.id.login_start_button);
        // Focus starts on the login button so neither text field takes it at launch.
        loginStartButton.requestFocus();
        loginStartButton.setOnClickListener(loginClickListener);
        loginStartButton.setOnTouchListener(new LoginButtonTouchListener(this));
        loginButtonText = (TextView) findViewById(R.id.login_button_text);
        loginButtonText.setTypeface(mediumTypeface);
        locationBuffer = new int[2];
        final int[] pos = new int[2];
        loginStartButton.getLocationInWindow(pos);
        final View linearLayoutContainer = findViewById(R.id.loginActivityRoot);
        // Watches layout changes of the root view through KeyboardVisibilityListener.
        linearLayoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new KeyboardVisibilityListener(this, linearLayoutContainer));

        // restore login credentials, if they are available
        final String currentDomain = AppPreferences.getInstance().getUsername();
        final String currentPassword = AppPreferences.getInstance().getPassword();
        // Both fields are filled only when both a saved username and a saved password exist.
        if (currentDomain != null && currentPassword != null) {
            domainEdit.setText(currentDomain);
            passwordEdit.setText(currentPassword);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // show the wait dialog again if it was showing
        if (savedInstanceState != null) {
            // Shows the wait dialog again when onSaveInstanceState recorded it as showing.
            if (savedInstanceState.getBoolean("pleaseWaitShown", false)) {
                progressDialog.show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A showing dialog is dismissed rather than left attached to the dying window; the flag is
        // written either way.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            outState.putBoolean("pleaseWaitShown", true);
        } else {
            outState.putBoolean("pleaseWaitShown", false);
        }
    }
}

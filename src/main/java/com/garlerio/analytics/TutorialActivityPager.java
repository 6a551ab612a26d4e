/*
 * Shows a loading screen while LoadDashboardTask runs, then swaps it for a ViewPager of tutorial
 * pages with a line page indicator. onCreate finds the views and sets fonts, puts touch listeners
 * on the page parent, the loading screen, its scroll content and the continue button, starts the
 * load task, and starts a thread running AutoAdvanceRunnable. isLoading is true from onCreate
 * until showPager runs. showPager uses views found in onCreate, so it must run after it. Helpers
 * reach this activity's package-visible fields directly.
 */
package com.garlerio.analytics;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.LinePageIndicator;

/**
 * Dashboard Tutorial activity.
 */
public class TutorialActivityPager extends AnalyticsBaseActivity {

    /**
     * Four title string ids, one per tutorial page, in the same order as hintLabels and
     * screenImages.
     */
    static final int[] titleLabels = { R.string.tutorial_window_title_label_0,
            R.string.tutorial_window_title_label_1,
            R.string.tutorial_window_title_label_2,
            R.string.tutorial_window_title_label_3};

    /**
     * Four hint string ids, in the same page order as titleLabels.
     */
    static final int[] hintLabels = { R.string.tutorial_window_hint_label_0,
            R.string.tutorial_window_hint_label_1,
            R.string.tutorial_window_hint_label_2,
            R.string.tutorial_window_hint_label_3};

    /**
     * Four tour images, in the same page order as the two label arrays.
     */
    static final int[] screenImages = {R.drawable.tour_screen_1, R.drawable.tour_screen_2,
            R.drawable.tour_screen_3, R.drawable.tour_screen_4};

    AnalyticsHelper dialog;


    Handler dialogHandler;

    ProgressBar progressBar;
    private RelativeLayout loadingScreen;
    ViewGroup continueButton;
    ViewGroup loadingButton;
    private TextView loadingButtonText;
    private TextView continueButtonText;
    Typeface regularFont;
    Typeface mediumFont;
    /**
     * Created on the main thread in onCreate, so anything posted to it runs on that thread and may
     * touch views.
     */
    Handler uiHandler;
    private LinearLayout screenParent;
    boolean isTablet;
    private LinearLayout scrollContent;
    /**
     * Built with the field, so each activity gets its own task; an AsyncTask can run only once,
     * which onCreate does.
     */
    private AsyncTask loadTask = new LoadDashboardTask(this);

    /***************************
     * LIFE CYCLE METHODS
     ***************************/

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.tutorial_activity_layout_pager);

        isTablet = isTablet(this);

        mediumFont = Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-Medium.ttf");
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/roboto/Roboto-Regular.ttf");


        Runtime.getRuntime().maxMemory();

        screenParent = (LinearLayout)findViewById(R.id.tutorial_screen_parent);

        // Each touch listener is given this activity, so it can read and change its fields.
        screenParent.setOnTouchListener(new PagerTapListener(this));


        dialogHandler = new Handler();

        // Set before the load task starts; showPager clears it.
        isLoading = true;

        loadingScreen = (RelativeLayout) findViewById(R.id.fistLoadingScreen);
        loadingScreen.setOnTouchListener(new PagerReleaseListener(this));

        findViewById(R.id.firstLoadingScrollLayout);
        scrollContent = (LinearLayout)findViewById(R.id.layoutInsideScroll);

        // findViewById returns null when the layout has no such id, so the swipe listener is
        // attached only when the view exists.
        if(scrollContent != null)
        scrollContent.setOnTouchListener(new PagerSwipeTouchListener(this));

        // Set typeface to labels
        TextView firstLodingTitle = (TextView) findViewById(R.id.first_loading_window_title);
        firstLodingTitle.setTypeface(mediumFont);

        ImageView firstLodingImage = (ImageView) findViewById(R.id.first_loading_window_image);

        TextView firstLodingHint = (TextView) findViewById(R.id.first_loading_window_info);
        firstLodingHint.setTypeface(regularFont);


        // Set content
        Resources resources = getResources();
        // Fills the loading screen's title, image and hint; the pages come later from
        // TutorialPageAdapter in showPager.
        firstLodingTitle.setText(resources.getString(R.string.firstloading_window_title_label_0));
        firstLodingImage.setImageResource(R.drawable.first_loading_screen);
        firstLodingHint.setText(resources.getString(R.string.firstloading_window_hint_label_0));


        progressBar = (ProgressBar)findViewById(R.id.tutorial_progress_bar);
        loadingButton = (ViewGroup)findViewById(R.id.tutorial_loading_button);
        continueButton = (ViewGroup)findViewById(R.id.tutorial_continue_button);
        // continueButton and loadingButton are package-visible, unlike the button texts, which
        // only get fonts here.
        continueButton.setOnTouchListener(new ContinueButtonTouchListener(this));
        continueButtonText = (TextView)findViewById(R.id.continue_button_text);
        continueButtonText.setTypeface(mediumFont);
        loadingButtonText = (TextView)findViewById(R.id.loading_button_text);
        loadingButtonText.setTypeface(mediumFont);

        // Loading data
        loadTask.execute(new Void[0]);


        // Setting auto advance
        uiHandler = new Handler();
        // AutoAdvanceRunnable runs on its own thread, started after uiHandler exists, since views
        // may only be changed on the main thread.
        Runnable runnable = new AutoAdvanceRunnable(this);
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * -1 until the first touch down has been recorded.
     */
    int touchDownX = -1;
    int touchDownY = -1;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait refresh the pages; other orientation values are ignored.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // pageIndicator stays null until showPager runs, and showPager sets it and
            // pagerAdapter together, so a non-null pageIndicator means there is an adapter to
            // refresh.
            if (pageIndicator != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }

    }

	/**
	 * Package-visible; true from onCreate until the pager is shown.
	 */
	boolean isLoading = false;


   private TutorialPageAdapter pagerAdapter;
   private PageIndicator pageIndicator;



    boolean isDragging = false;

    /**
     * Hides the loading screen and builds a new adapter each call, showing page 0. It changes
     * views, so it must run on the main thread.
     */
    public final void showPager() {
        loadingScreen.setVisibility(View.GONE);
        pagerAdapter = new TutorialPageAdapter(this);
        ViewPager pager = (ViewPager) findViewById(R.id.tutorial_pager_view);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pager.setVisibility(View.VISIBLE);

        // The indicator is bound after the pager has its adapter; once it is set,
        // onConfigurationChanged starts refreshing the pages.
        pageIndicator = (LinePageIndicator) findViewById(R.id.indicator);
        pageIndicator.setViewPager(pager);
        isLoading = false;

    }



}

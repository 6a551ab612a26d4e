/*
 * Shows a help overlay whose layout depends on a chart type passed as an int in the launching
 * intent's extras, and closes on any touch. onCreate picks one of three layouts and applies a
 * Roboto Medium typeface to its text views. Once the window gains or loses focus and the holder
 * view has a measured size, onWindowFocusChanged paints a bitmap the size of the holder: a tinted
 * fill, then markers at coordinates taken from the intent. That bitmap becomes the holder's
 * background. The bitmaps are kept in fields so that each repaint can recycle the previous ones
 * first.
 */
package com.garlerio.analytics.metrics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlerio.analytics.AnalyticsBaseActivity;
import com.garlerio.analytics.R;
import com.garlerio.analytics.help.ChartType;

public class GraphHintActivity extends AnalyticsBaseActivity {

	private Typeface typeface;
	private Bitmap backgroundBitmap;
	private ChartType chartType;
	private Bitmap markerBitmap;
	private Bitmap indicatorBitmap;
	
	/**
	 * Releases every bitmap from the previous paint; onWindowFocusChanged calls this before it
	 * allocates new ones, because it can run more than once.
	 */
	private synchronized void recycleBitmaps() {
		if (backgroundBitmap != null)
			backgroundBitmap.recycle();
		if (markerBitmap != null)
			markerBitmap.recycle();
		if(indicatorBitmap != null)
			indicatorBitmap.recycle();
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		this.typeface = Typeface.createFromAsset(this.getAssets(),
				"fonts/roboto/Roboto-Medium.ttf");
		// The chart type is read as an int under "help_content_type_key" and mapped through
		// ChartType.fromValue.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			chartType = ChartType.fromValue(data
					.getInt("help_content_type_key"));

		}
		// Visits and page impressions share the line-chart layout, the two pie metrics share the
		// pie layout, and DASHBOARD has its own; any other type sets no layout.
		switch (chartType) {
		case METRICS_ORIGIN_OF_TRAFIC:
		case METRICS_MOST_POPULAR_PAGES:
			setContentView(R.layout.pie_chart_hint_layout);
			((TextView) this.findViewById(R.id.help_overlay_single_tap_text))
					.setTypeface(this.typeface);
			((TextView) this.findViewById(R.id.help_overlay_single_pie_text))
					.setTypeface(this.typeface);
			break;
		case METRICS_VISITS:
		case METRICS_PAGE_IMPRESSIONS:
			setContentView(R.layout.line_chart_hint_layout);
			((TextView) this.findViewById(R.id.help_overlay_single_tap_text))
					.setTypeface(this.typeface);
			((TextView) this.findViewById(R.id.help_overlay_slide_text))
					.setTypeface(this.typeface);
			break;
		case DASHBOARD:
			setContentView(R.layout.dashboard_hint_layout);
			((TextView) this.findViewById(R.id.help_overlay_dashboard_text1))
					.setTypeface(this.typeface);
			((TextView) this.findViewById(R.id.help_overlay_dashboard_text2))
					.setTypeface(this.typeface);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch ends the overlay; finish runs before the event is passed to the superclass.
		this.finish();
		return super.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Runtime.getRuntime().gc();
		// The holder's width and height size the overlay bitmap, so it must already be laid out,
		// as it is once the window has focus.
		ViewGroup bck = (ViewGroup) findViewById(R.id.hint_screen_main_holder);
		Resources res = getResources();
		switch (chartType) {
		case METRICS_VISITS:
		case METRICS_PAGE_IMPRESSIONS: {
			Bundle data = getIntent().getBundleExtra(
					"help_content_line_values");
			if (data != null) {
				float startPointX = data
						.getFloat("help_content_line_point_x");
				final int bckWidth = bck.getWidth();
				float startPointY = data
						.getFloat("help_content_line_point_y");
				final int bckHeight = bck.getHeight();
				recycleBitmaps();
				// ARGB_8888 takes 4 bytes per pixel, so an 800x480 holder needs 1,536,000 bytes;
				// this is why old bitmaps are recycled first.
				this.backgroundBitmap = Bitmap.createBitmap(bckWidth,
						bckHeight, Bitmap.Config.ARGB_8888);
				Canvas can = new Canvas(this.backgroundBitmap);
				Paint mPaint = new Paint();
				mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				mPaint.setColor(res
						.getColor(R.color.help_overlay_background_color));
				RectF bounds = new RectF();
				bounds.top = 0;
				bounds.left = 0;
				bounds.right = bckWidth;
				bounds.bottom = bckHeight;
				can.drawRect(bounds, mPaint);
				Paint linePaint = new Paint();
				linePaint.setColor(res
						.getColor(R.color.linechart_tooltip_background_color));
				linePaint.setAntiAlias(true);
				linePaint.setStyle(Paint.Style.STROKE);

				BlurMaskFilter before = new BlurMaskFilter(1,
						BlurMaskFilter.Blur.SOLID);
				linePaint.setMaskFilter(before);
				// y values are measured upwards from the top of the info layout
				float infoLayoutTop = bckHeight
						- getResources().getDimension(
								R.dimen.chart_info_layout_height);
				// Converts to canvas y; with bckHeight 800 and an info layout height of 100,
				// infoLayoutTop is 700, and a point y of 250 becomes 450.
				startPointY = infoLayoutTop - startPointY;
				float tooltipStartY = infoLayoutTop
						- data.getFloat("help_content_line_start_Y");
				float endPointY = infoLayoutTop
						- data.getFloat("help_content_line_end_y");
				float indicatorPointY = infoLayoutTop
						- data.getFloat("help_content_line_indicator_y");
				float pointDim = data
						.getFloat("help_content_line_point_dimen");
				// The two vertical segments leave a gap of pointDim centred on the point; with
				// pointDim 20 at y 450, the gap runs from 440 to 460, where the marker is drawn.
				can.drawLine(startPointX, tooltipStartY, startPointX,
						startPointY - pointDim / 2, linePaint);
				can.drawLine(startPointX, startPointY + pointDim / 2,
						startPointX, endPointY, linePaint);
				this.indicatorBitmap = BitmapFactory.decodeResource(
						res, R.drawable.line_chart_indicator_selected);
				// Shifting the width right by one halves it, which centres the indicator on
				// startPointX; its top edge sits at indicatorPointY.
				can.drawBitmap(this.indicatorBitmap, startPointX
						- (this.indicatorBitmap.getWidth() >> 1),
						indicatorPointY, linePaint);
				this.markerBitmap = BitmapFactory.decodeResource(res,
						R.drawable.info_point);
				// The marker is centred on the point both ways and covers the gap left between the
				// two line segments.
				can.drawBitmap(this.markerBitmap,
						startPointX - (markerBitmap.getWidth() >> 1), startPointY
								- (markerBitmap.getHeight() >> 1), mPaint);
				// The finished bitmap is wrapped as a drawable without dithering, and its bounds
				// match the holder's.
				BitmapDrawable b = new BitmapDrawable(backgroundBitmap);
				b.setDither(false);
				b.setBounds(bck.getLeft(), bck.getTop(), bck.getRight(),
						bck.getBottom());

				bck.setBackgroundDrawable(b);
			}
		}
			break;
		case METRICS_MOST_POPULAR_PAGES:
		case METRICS_ORIGIN_OF_TRAFIC: {
			// Expects at least two values: an x and a y measured upwards from the top of the info
			// layout.
			float[] touchCoords = getIntent().getFloatArrayExtra(
					"help_content_pie_values");
			if (touchCoords != null) {
				RectF bounds = new RectF();
				int bckWidth = bck.getWidth();
				int bckHeight = bck.getHeight();
				recycleBitmaps();
				this.backgroundBitmap = Bitmap.createBitmap(bckWidth,
						bckHeight, Bitmap.Config.ARGB_8888);
				Canvas can = new Canvas(this.backgroundBitmap);
				Paint mPaint = new Paint();
				mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				mPaint.setColor(res
						.getColor(R.color.help_overlay_background_color));
				bounds.top = 0;
				bounds.left = 0;
				bounds.right = bckWidth;
				bounds.bottom = bckHeight;
				can.drawRect(bounds, mPaint);
				this.markerBitmap = BitmapFactory.decodeResource(res,
						R.drawable.help_overlay_single_circle);
				float infoLayoutTop = bckHeight
						- res.getDimension(R.dimen.chart_info_layout_height);
				// The marker is centred on touchCoords[0] and on the converted y, which is the
				// offset minus touchCoords[1].
				can.drawBitmap(this.markerBitmap, touchCoords[0]
						- (this.markerBitmap.getWidth() >> 1), infoLayoutTop
						- touchCoords[1]
						- (this.markerBitmap.getHeight() >> 1), mPaint);
				BitmapDrawable b = new BitmapDrawable(backgroundBitmap);
				b.setDither(false);
				b.setBounds(bck.getLeft(), bck.getTop(), bck.getRight(),
						bck.getBottom());
				bck.setBackgroundDrawable(b);
			}
		}
			break;
		default:
			break;
		}
	}
}

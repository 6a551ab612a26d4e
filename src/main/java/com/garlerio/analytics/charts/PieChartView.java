package com.garlerio.analytics.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.garlerio.analytics.AnalyticsBaseActivity;
import com.garlerio.analytics.R;
import com.garlerio.analytics.cache.ChartCache;
import com.garlerio.analytics.charts.data.ChartItem;
import com.garlerio.analytics.charts.data.ChartSeries;
import com.garlerio.analytics.fragments.ChartTabListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Displays the specified {@code ChartSeries} instance as slices of a circle, with legends around its periphery
 * whenever required. It also displays an icon and a short text in the circle's center.
 */
public class PieChartView extends ChartView {
	/**
	 * Paint class used to draw the slices of the pie.
	 */
	private Paint slicePaint;
	/**
	 * Paint class used to draw the center white circle.
	 */
	private Paint centerPaint;
	/**
	 * Paint class used to draw the stroke white circle for the slices.
	 */
	private Paint strokePaint;
	/**
	 * Paint class used to draw the outline circle for the slices.
	 */
	private Paint outlinePaint;
	/**
	 * Paint class used to draw the text legends for each slice.
	 */
	private Paint labelPaint;
	/**
	 * Paint using the dashboard horizontal separator color and the time period text size.
	 */
	private Paint separatorPaint;
	/**
	 * Paint class used to draw the connecting lines between legends and their
	 * corresponding slices.
	 */
	private Paint linePaint;
	/**
	 * The starting angle for a slice. Used to keep track of when a new slice
	 * needs to start, by adding the previous angle to this variable.
	 */
	private float sweepStart;
	/**
	 * The angle of the slice currently being drawn.
	 */
	private float sweepAngle;
	/**
	 * Rotation angle saved when a touch ends, used as the base angle while dragging.
	 */
	double savedAngle;
	/**
	 * The current rotation angle, in degrees, of the slices. A rotation transformation is applied to the canvas
	 * on every frame before drawing the slices.
	 */
	double rotation;
	/**
	 * The target rotation angle, in degrees, of the slices. The rotation is updated every frame, until it reaches
	 * the target rotation.
	 */
	double targetRotation;
	/**
	 * The rotation angle that brings a chosen slice to the selected position, that is, the center of the top
	 * of the circle.
	 */
	double selectedAngle;
	/**
	 * The {@code RectF} instance that holds the boundaries of the outer circle of the pie,
	 * that is, the circle that holds and surrounds all the slices. 
	 */
	private RectF outerBounds;
	/**
	 * The {@code RectF} instance that holds the boundaries of the inner circle of the pie,
	 * that is, the white center circle.
	 */
	private RectF innerBounds;
	/**
	 * The {@code Bitmap} instance loaded from the cursor drawable, whose height is used to reserve space
	 * below the pie.
	 */
	private Bitmap cursorBitmap;
	/**
	 * The {@code Bitmap} instance loaded from the icon drawable, shown in the center of the pie.
	 */
	private Bitmap iconBitmap;
	/**
	 * The diameter of the pie. It represents the diameter of the outer circle.
	 */
	int diameter;
	/**
	 * The radius of the central white circle. It grows with the width of the icon caption.
	 */
	private float innerRadius;
	/**
	 * Constant {@code int} containing the integer color value for white. 
	 */
	int whiteColor;
	/**
	 * Detects gestures on the pie.
	 */
	private GestureDetector gestureDetector;
	/**
	 * Fade out animation.
	 */
	private Animation fadeOutAnim;
	/**
	 * Array to keep track of the {@code RectF} bounds being used for the labels that are drawn at the pie's
	 * periphery. Used to detect touches on the visible labels.
	 */
	private ArrayList labelBounds;
	/**
	 * Resource id of the chart type icon.
	 */
	private int iconRes;
	/**
	 * Caption drawn below the icon in the center of the pie.
	 */
	private String iconTitle;
	/**
	 * Fade in animation.
	 */
	Animation fadeIn;
	/**
	 * Top offset of the pie inside the view.
	 */
	int offsetY = 0;
	/**
	 * Left offset of the pie inside the view.
	 */
	int offsetX = 0;
	/**
	 * The x coordinate of the point pressed on the screen.
	 */
	private int downX = -1;
	/**
	 * The y coordinate of the point pressed on the screen.
	 */
	private int downY = -1;
	/**
	 * The timestamp of the moment in which the pie is pressed.
	 */
	private long downTime = 0;
	/**
	 * The id of the pointer pressed on the screen.
	 */
	private int pointerId = -1;
	/**
	 * Text of the top info box.
	 */
	String label1Text = "";
	/**
	 * Text of the middle info box.
	 */
	String label2Text = "";
	/**
	 * Text of the bottom info box.
	 */
	String label3Text = "";
	/**
	 * First line of the top info box; also reused while building the other info boxes.
	 */
	String othersText = "";
	/**
	 * Second line of the top info box.
	 */
	String titleText = "";
	/**
	 * The chart slice currently selected, that is, the one sitting on top.
	 */
	ChartItem selectedSlice = null;
	/**
	 * Set when the selected slice changes.
	 */
	boolean needsRedraw = true;
	/**
	 * The duration of the pie rotation animation in milliseconds.
	 */
	long animDuration = 500;
	/**
	 * Frame delay in milliseconds.
	 */
	long frameDelay = 50;
	/**
	 * Whether the pie may be drawn while the menu listener is in use.
	 */
	boolean drawingAllowed = false;
	/**
	 * Whether the pie is currently being rotated.
	 */
	boolean rotating = false;
	/**
	 * Whether the intro animation, growing the slices one by one, is running.
	 */
	boolean introRunning = false;
	/**
	 * Whether a touch event is currently happening.
	 */
	boolean touching = false;
	/**
	 * Whether touch events should be ignored.
	 */
	boolean ignoreTouch = false;
	/**
	 * Whether the next touch move event should be ignored.
	 */
	boolean skipMove = false;
	/**
	 * Half of the cursor bitmap height, reserved below the pie.
	 */
	int cursorOffset = 0;
	/**
	 * Currently applied scale value.
	 */
	float zoomScale = 0.0f;
	/**
	 * Distance by which the selected slice is moved out of the pie.
	 */
	float offsetRadius = 0.0f;
	/**
	 * Frames counted after the pie has reached its target rotation.
	 */
	private int settleFrames = 0;
	/**
	 * Frame counter used by the animation threads.
	 */
	int rotationFrames = 0;
	/**
	 * The alpha value used to fade in the pie legends that appear at the end of the rotation animation.
	 */
	private int alpha = 0;
	AbsoluteSizeSpan linkSizeSpan;
	AbsoluteSizeSpan titleSizeSpan;
	ForegroundColorSpan blueSpan;
	ForegroundColorSpan greySpan;
	private boolean firstFrame = true;
	boolean animated = true;
	SpannableString infoSpannable;
	/**
	 * Counts slices that have finished growing in the intro. reset() sets it back to 0.
	 */
	private int grownSlices = 0;
	/**
	 * Degrees a growing slice gains per intro frame: 10, 5 or 3.
	 */
	private int growStep = 0;
	SpannableString midSpannable;
	SpannableString bottomSpannable;
	private int lineInset = 0;
	private int textInset = 0;
	private int textSpacing = 0;
	private int chartPadding = 0;
	private int timeIntervalPadding = 0;
	/**
	 * Whether the current gesture has moved inside the ring of the pie.
	 */
	boolean enteredRing = false;
	/**
	 * Set by a press in the ring while ignoreTouch is on. Drops ACTION_MOVE events until cleared.
	 */
	boolean blockTap = false;
	private boolean locked;
	private boolean tapPending;
	/**
	 * Whether this view has been populated with a {@code ChartSeries} without any {@code ChartItem} instances.
	 */
	private boolean emptyData = false;
	/**
	 * Set by requestReset. The next restart skips the intro and clears it.
	 */
	private boolean resetPending = false;

	private String labelText = "";
	/**
	 * Direction chosen by computeSelectedAngle. true steps +15 degrees per frame, false steps 345.
	 */
	private boolean clockwise = true;
	String percentText;
	String infoText;
	View container;
	int chartType;
	TextView topLabel;
	TextView midLabel;
	TextView bottomLabel;
	private TextView dateView;
	private SpannableString dateText;
	Context context;
	Thread animationThread;
	/**
	 * Thread used to keep track of the current selected slice.
	 */
	AutoRotateThread angleWorker;
	private Handler mainHandler;
	private Handler uiHandler;
	private Runnable refreshRunnable = new InfoBoxUpdater(this);
	boolean usesMenu;
	ChartTabListener menuListener;
	private ChartCache tracker;
	
	/**
	 * Instantiates this {@code View} with the specified {@code Context}.
	 *
	 * @param context {@code Context} instance of the application
	 */
	public PieChartView(Context context) {
		super(context);
		this.context = context;
		initPaints();
	}
	/**
	 * Instantiates this {@code View} with the specified {@code Context} and attributes.
	 *
	 * @param context {@code Context} instance of the application
	 * @param attrs   {@code Set} of attributes.
	 */
	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();
	}
	/**
	 * Instantiates this {@code View} with the specified {@code Context}, attributes and style.
	 *
	 * @param context      {@code Context} instance of the application
	 * @param attrs        {@code Set} of attributes.
	 * @param defStyle     Style resid of the widget.
	 */
	public PieChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaints();
	}
	/**
	 * Instantiates this {@code View} with the specified {@code Context}, labels and chart type and container.
	 *
	 * @param context      {@code Context} instance of the application
	 * @param label1       TextView used as top info box
	 * @param label2       TextView used as middle info box
	 * @param label3       TextView used as bottom info box
	 * @param dateBox      TextView used to display the time interval of the current data
	 * @param type         the type of pie chart: 2 for popular, 3 for traffic origin
	 * @param container    the main container of the pie chart.
	 */
	public PieChartView(Context context, TextView label1, TextView label2,
			TextView label3, TextView dateBox, int type, View container) {
		super(context);
		this.context = context;
		bindViews(label1, label2, label3, dateBox, type, container);
	}
	/**
	 * Measures the distance between two points.
	 * 
	 * @param x1          first x coordinate
	 * @param x2          second x coordinate
	 * @param y1          first y coordinate
	 * @param y2          second y coordinate
	 * 
	 * @return the distance between the two points
	 */
	private static double distance(double x1, double x2, double y1, double y2) {
		return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}
	/**
	 * Measures the angle of the specified point in relation to the center of the pie. If absolute is set to
	 * {@code true}, the point is taken relative to the pie's own square with an inverted y axis, otherwise
	 * relative to this view.
	 * 
	 * @param x           the x coordinate
	 * @param y           the y coordinate
	 * @param absolute    whether the point is relative to the pie's square
	 * @return the angle of the specified point relative to the center of the pie
	 */
	private double angleOf(double x, double y, boolean absolute) {
		double angle = 0.0;
		int quadrant = 0;
		// With absolute, the point is in the pie's own square and y is flipped, so angles run
		// counterclockwise with y up. Otherwise the point is in view coordinates and angles run
		// clockwise on screen, like Canvas arcs.
		y = absolute ? (diameter - y) : y;
		double adjacent = absolute ? (x - ((double) diameter / 2)) : (x - offsetX - diameter / 2);
		double opposed = absolute ? (y - ((double) diameter / 2)) : (y - offsetY - diameter / 2);
		// The quadrant comes from the signs relative to the center. Offsets (-1,-1) give 180 + 45
		// = 225 and (1,-1) give 360 - 45 = 315. The result lies in [0, 360). At the exact center
		// hypot is 0 and the angle is NaN.
		quadrant = (adjacent >= 0) ? ((opposed >= 0) ? 1 : 4) : ((opposed >= 0) ? 2 : 3);
		switch (quadrant) {
		case 1:
			angle = (Math.asin(opposed / Math.hypot(adjacent, opposed)) * 180) / Math.PI;
			break;
		case 2:
			angle = 180 - (Math.asin(opposed / Math.hypot(adjacent, opposed)) * 180) / Math.PI;
			break;
		case 3:
			angle = 180 + ((Math.asin(opposed / Math.hypot(adjacent, opposed)) * -1) * 180) / Math.PI;
			break;
		case 4:
			angle = 360 + (Math.asin(opposed / Math.hypot(adjacent, opposed)) * 180) / Math.PI;
			break;
		}
		return angle;
	}
	/**
	 * Returns the number of the quadrant in which an angle of a specified degree value is located.
	 * Can have any possible angle value, outside the valid range.
	 * 
	 * @param angle            the degree value of the angle
	 * @return                 the number of the quadrant
	 */
	private static int quadrantOf(double angle) {
		// Java % keeps the sign, so negative angles fall in quadrant 1. Boundaries belong to the
		// lower quadrant: 90 gives 1, 180 gives 2, 450 gives 1.
		angle = angle % 360;
		return angle <= 90 ? 1 : angle <= 180 ? 2 : angle <= 270 ? 3 : 4;
	}
	/**
	 * Draws the circle sectors that represent each of the values in the currently set {@code ChartSeries} instance,
	 * growing them a little on every frame.
	 * 
	 * @param canvas            the canvas to execute the drawing in
	 */
	private void drawSlices(Canvas canvas) {
		boolean notRotating = true;
		if (outerBounds != null && innerBounds != null) {
			// Needs at least one item and a non-zero total. With a zero total every angle becomes
			// NaN or infinite.
			final ChartItem firstSlice = (ChartItem) items.get(0);
			canvas.save();
			// Centers the first slice on canvas angle 90, which points straight down. Example:
			// value 25 of total 100 sweeps 90, so the slice starts at 45 and spans 45..135.
			sweepStart = (float) 90.0
					- (360 * ((float) firstSlice.getScore() / total)) / 2;
			// Scales around the view center. zoomScale starts at 0 after reset, so the pie grows
			// from a point.
			canvas.scale(zoomScale, zoomScale, super.getWidth() * 0.5f, 
					super.getHeight() * 0.5f);
			// Degrees a growing slice gains per frame: 10 with fewer than 3 slices still growing,
			// 5 with fewer than 6, and 3 otherwise. Example: 10 slices, none done, gives 3.
			int notGrown = items.size() - grownSlices;
			if (notGrown < 3)
				growStep = 10;
			else if (notGrown < 6)
				growStep = 5;
			else
				growStep = 3;
			for (int i = 0; i < items.size(); i++) {
				final ChartItem item = (ChartItem) items.get(i);
				slicePaint.setColor(item.getColor());
				sweepAngle = (360 * ((float) item.getScore() / total));
				float visibleAngle = item.getSweepAngle();
				// A slice grows until it is clamped to its full sweep. After that this branch is
				// skipped, so grownSlices counts each slice once.
				if (visibleAngle < sweepAngle) {
					visibleAngle += growStep;
					notRotating = false;
					if (visibleAngle >= sweepAngle) {
						visibleAngle = sweepAngle;
						grownSlices++;
					}
					item.setSweepAngle(visibleAngle);
				} 
				// Java % can leave a negative start, which the next lines bring into 0..360.
				item.setStartAngle(sweepStart % 360);
				if (item.getStartAngle() > 360) {
					item.setStartAngle(item.getStartAngle() - 360);
				} else if (item.getStartAngle() < 0) {
					item.setStartAngle(item.getStartAngle() + 360);
				}
				// If the slice is in selected position, offset it so it can be drawn as if it was standing out.
				if ((item.getStartAngle() < 90 && item.getSweepAngle() + item.getStartAngle() > 90)
						|| (item.getSweepAngle() + item.getStartAngle() > 360 && (item.getSweepAngle()
								+ item.getStartAngle() - 360 > 90))) {
					// The test above means the slice covers canvas angle 90, directly or after
					// wrapping past 360. Example: start 350 and sweep 120 end at 470, and 470 -
					// 360 = 110 > 90. The slice is pushed out by offsetRadius along its middle
					// angle. sweepStart need not be normalized because only its cosine and sine
					// are used.
					double amount = Math.toRadians(sweepStart
							+ item.getSweepAngle() / 2);
					canvas.save();
					canvas.translate(offsetRadius * (float) Math.cos(amount),
							(float) Math.sin(amount) * offsetRadius);
					// Draw the slice itself
					canvas.drawArc(outerBounds, sweepStart, visibleAngle, true,
							slicePaint);
					// Draw a white stroke alongside the outer bounds of the slice
					canvas.drawArc(outerBounds, sweepStart, visibleAngle, true,
							strokePaint);
					// Draw the inner part of the slice in the center color
					canvas.drawArc(innerBounds, sweepStart, visibleAngle, true,
							centerPaint);
					// Draw the inner outline of the slice
					canvas.drawArc(innerBounds, sweepStart, visibleAngle, true,
							outlinePaint);
					canvas.restore();
				} else {
					// The same four layers as above, without the outward offset.
					canvas.drawArc(outerBounds, sweepStart, visibleAngle, true,
							slicePaint);
					canvas.drawArc(outerBounds, sweepStart, visibleAngle, true,
							strokePaint);
					canvas.drawArc(innerBounds, sweepStart, visibleAngle, true,
							centerPaint);
					canvas.drawArc(innerBounds, sweepStart, visibleAngle, true,
							outlinePaint);
				}
				sweepStart += visibleAngle;
			}
			canvas.drawCircle(offsetX + diameter / 2, offsetY + diameter / 2, (float) (diameter / 4), centerPaint);
			canvas.restore();
			// The intro ends only when every slice is full and zoomScale is exactly 1.0f, which
			// finishZoom sets. The placeholder selectedSlice keeps later id comparisons off null,
			// and clearing introRunning switches onDraw to the rotating path.
			if (notRotating && zoomScale == 1.0f) {
				selectedSlice = new ChartItem();
				introRunning = false;
			}
		}
	}
	/**
	 * Measures the angle required to bring a defined slice to the selected position, that is, sitting in the
	 * center of the top of the circle. Used to establish the direction and number of degrees required to 
	 * that move happen.
	 * 
	 * @param slice            the slice to measure the distance to the selected position
	 */
	private void computeSelectedAngle(ChartItem slice) {
		// Degrees from the slice middle to canvas angle 90, made absolute by adding the current
		// rotation. Example: rotation 0, start 180, sweep 60 gives 450 - 210 = 240. A null slice
		// leaves selectedAngle and clockwise unchanged.
		final double nullPoint = 360;
		if (slice != null) {
			// Calculates the angle
			selectedAngle = (float) nullPoint + 90 - slice.getStartAngle()
					- (slice.getSweepAngle() / 2);
			// Normalizes
			if (selectedAngle > 360) {
				selectedAngle = selectedAngle - 360;
			}
			if (selectedAngle < 0) {
				selectedAngle = selectedAngle + 360;
			}
			// Defines the direction of the rotation needed to put the slice on the center of the top.
			if (selectedAngle > 180) {
				// Over 180 degrees, onDraw steps backwards (345 per frame) so the shorter way
				// round is used. Both branches add the rotation alike.
				clockwise = false;
				selectedAngle = selectedAngle + rotation;
			} else {
				clockwise = true;
				selectedAngle = selectedAngle + rotation;
			}
			selectedAngle = selectedAngle % nullPoint;
		}
	}
	/**
	 * Determines if a point specified in the arguments is located inside the area between the outer 
	 * and center circles of the pie, with a margin of 20 pixels on both sides.
	 * 
	 * @param x            the x coordinate
	 * @param y            the y coordinate
	 * @return whether the point is located within the circle area
	 */
	final boolean isInsideRing(double x, double y) {
		// Accepts distances from diameter/4 - 20 to diameter/2 + 20 from the center. Example:
		// diameter 400 accepts 81..219 px.
		double internal = 20.0;
		double external = 20.0;
		double centerX = (offsetX + diameter / 2);
		double centerY = (offsetY + diameter / 2);
		double distance = distance(x, centerX, y, centerY);
		return distance < (diameter / 2) + external
				&& distance > (diameter / 4) - internal;
	}
	/**
	 * Draws the text legends surrounding the pie.
	 * 
	 * @param canvas            the canvas to execute the drawing in
	 */
	private void drawLabels(Canvas canvas) {
		// Resetting firstFrame makes the legends fade in from 0 each time they reappear.
		if (!canDrawLabels()) {
			firstFrame = true;
			return;
		}
		if (firstFrame) {
			alpha = 0;
			firstFrame = false;
		}
		labelPaint.setAlpha(alpha);
		linePaint.setAlpha(alpha);
		// Fade steps: 0, 50 … 250, then capped at 255, so full opacity takes six frames.
		alpha += 50;
		if (alpha > 255) alpha = 255;
		float lastExitY = 0;
		int lastSide = -1;
		for (int i = 0; i < items.size(); i++) {
			final ChartItem item = (ChartItem) items.get(i);
			// "Others" slices and origin types 1 to 3 use localized titles. Any other label is
			// shown as is, and a null label falls back to the name.
			if (item.getLabel() != null) {
				if (item.isOthers())
					labelText = context.getResources().getString(R.string.chart_popular_others_title);
				else if (item.getOriginType() == 1)
					labelText = context.getResources().getString(R.string.chart_traffic_origin_direct);
				else if (item.getOriginType() == 2)
					labelText = context.getResources().getString(R.string.chart_traffic_origin_referred);
				else if (item.getOriginType() == 3)
					labelText = context.getResources().getString(R.string.chart_traffic_origin_search);
				else
					labelText = item.getLabel();
			} else {
				labelText = item.getUrl();
			}
			if (labelText != null) {
				// The selected slice gets no legend.
				if ((item.getStartAngle() < 90 && (item.getSweepAngle() + item.getStartAngle() > 90)) || ((item.getSweepAngle() + item.getStartAngle() > 360 && (item.getSweepAngle() + item.getStartAngle() - 360 > 90)))) {
					continue;
				}
				double amount = Math.toRadians((item.getSweepAngle() / 2) + item.getStartAngle());
				// The leader line runs from radius 3/8 of the diameter, halfway between diameter/4
				// and diameter/2, to chartPadding beyond the outer edge. Example: diameter 400 and
				// padding 30 give radius 150 to 230.
				float startX = (float) ((double) (diameter * 3 / 8) * Math.cos(amount))
						+ offsetX + diameter / 2;
				float startY = (float) ((double) (diameter * 3 / 8) * Math.sin(amount))
						+ offsetY + diameter / 2;
				float endX = ((float) ((double) (chartPadding + diameter / 2) * Math.cos(amount))
						+ offsetX + diameter / 2);
				float endY = ((float) ((double) (chartPadding + diameter / 2) * Math.sin(amount))
						+ offsetY + diameter / 2);
				labelPaint.setFakeBoldText(false);
				int labelLength = (int) labelPaint.measureText(labelText);
				int extraChars = (int) labelPaint.measureText("...");
				// Middle angles in quadrants 2 and 3 point left, so their legend sits at the left
				// edge. An angle of exactly 90 counts as quadrant 1 and goes right.
				if (quadrantOf((item.getSweepAngle() / 2) + item.getStartAngle()) == 2 || quadrantOf((item.getSweepAngle() / 2) + item.getStartAngle()) == 3) {
					labelPaint.setTextAlign(Paint.Align.LEFT);
					// Cuts the text to the width left of endX, keeping room for "...".
					if ((labelLength + lineInset + textInset + (chartPadding / 2)) > endX) {
						int end = labelPaint.breakText(labelText, true, (endX
								- lineInset - textInset - extraChars), null);
						labelText = labelText.substring(0, end);
						labelText = labelText + "...";
					}
					boolean backTrack = false;
					// Left legends come in order of rising angle and so move upward. A legend
					// below the previous one is pushed just above it. If that would leave the top
					// of the view, it is pinned to the top and backTrack is set.
					if (lastExitY != 0 && lastSide == 0 && lastExitY < endY) {
						endY = lastExitY - textSpacing;
						if (endY - linePaint.getStrokeWidth() - textSpacing
								- labelPaint.getTextSize() < 0) {
							backTrack = true;
							endY = linePaint.getStrokeWidth() + textSpacing + labelPaint.getTextSize();
						}
					}
					// With backTrack, the text and the horizontal line are not drawn, but the
					// leader line and hit box are still set.
					if (!backTrack) {
						canvas.drawText(labelText,
								lineInset + textInset, endY
										- linePaint.getStrokeWidth()
										- textSpacing, labelPaint);
						canvas.drawLine(lineInset, endY,
								endX, endY, linePaint);
					}
					// The hit box is a 40 px band around the legend line. It is indexed like items
					// and used by onTouchEvent.
					if (labelBounds.size() > i) {
						((RectF) labelBounds.get(i)).top = endY - 20;
						((RectF) labelBounds.get(i)).left = lineInset;
						((RectF) labelBounds.get(i)).right = endX;
						((RectF) labelBounds.get(i)).bottom = endY + 20;
					}
					lastExitY = endY - linePaint.getStrokeWidth() - textSpacing
							- labelPaint.getTextSize();
					lastSide = 0;
				} else {
					labelPaint.setTextAlign(Paint.Align.RIGHT);
					if ((endX + labelLength) > (viewWidth - lineInset - textInset)) {
						int end = labelPaint.breakText(labelText, true, (viewWidth
								- lineInset - textInset - endX - extraChars), null);
						labelText = labelText.substring(0, end);
						labelText = labelText + "...";
					}
					// Right legends move downward. One whose text top would overlap the previous
					// line is pushed below it. There is no limit at the bottom.
					if (lastExitY != 0 && lastSide == 1
							&& lastExitY > (endY - linePaint.getStrokeWidth()
									- textSpacing - labelPaint.getTextSize())) {
						endY = textSpacing + lastExitY + linePaint.getStrokeWidth()
								+ textSpacing
								+ labelPaint.getTextSize();
					}
					canvas.drawText(labelText, viewWidth - lineInset
							- textInset, endY - linePaint.getStrokeWidth()
									- textSpacing, labelPaint);
					canvas.drawLine(endX, endY, viewWidth
							- lineInset, endY, linePaint);
					if (labelBounds.size() > i) {
						((RectF) labelBounds.get(i)).top = endY - 20;
						((RectF) labelBounds.get(i)).left = endX;
						((RectF) labelBounds.get(i)).right = viewWidth - lineInset;
						((RectF) labelBounds.get(i)).bottom = endY + 20;
					}
					lastExitY = endY;
					lastSide = 1;
				}
				canvas.drawLine(startX, startY, endX, endY, linePaint);
			}
		}
		// Restores full opacity because onDraw draws the icon caption with labelPaint next.
		labelPaint.setAlpha(255);
	}
	/**
	 * Determines whether the currently selected slice has reached the stop position, and labels
	 * should be drawn, or if the pie hasn't stopped its rotation yet.
	 * 
	 * @return whether labels can be drawn yet
	 */
	final boolean canDrawLabels() {
		boolean result = false;
		if (angleWorker != null && angleWorker.getSelectedItem() != null) {
			// Stopped means the middle of the selected slice is within 0.1 degree of 90. Example:
			// start 60 and sweep 60 give 90.
			boolean stopped = (Math.abs(((angleWorker.getSelectedItem().getSweepAngle() / 2) + 
					angleWorker.getSelectedItem().getStartAngle()) % 360 - 90) < 0.1);
			result = !introRunning && !rotating && !touching && !ignoreTouch && !isLocked() && stopped;
		}
		return result;
	}
	/**
	 * Reads the locked state of the widget.
	 * 
	 * @return whether the widget is locked or not
	 */
	public final synchronized boolean isLocked() {
		// The lock and tap flags are read and written only through synchronized accessors, so a
		// value set on one thread is seen by another.
		return locked;
	}
	/**
	 * Reads whether a press inside the ring is pending and may select a slice.
	 * 
	 * @return whether a press is pending or not
	 */
	public final synchronized boolean isTapPending() {
		return tapPending;
	}
	/**
	 * Returns the horizontal center of the pie and a vertical position measured from the bottom of the view.
	 * 
	 * @return the coordinates, or {@code null} when there is no data
	 */
	public final float[] computeCenter() {
		float[] result = new float[2];
		if (items != null) {
			float x = offsetX + diameter / 2;
			// The y value is measured from the bottom of the view to a point 1/8 of the diameter
			// above the pie's bottom edge. Example: height 800, offsetY 200, diameter 400 give
			// 250.
			float y = viewHeight
					- (offsetY + diameter - diameter / 8);
			result[0] = x;
			result[1] = y;
		} else {
			result = null;
		}
		return result;
	}
	/**
	 * Defines the actions to execute to render the pie view.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// Only one redraw stays queued. The callback is removed here and posted again after 16 ms
		// at the end.
		drawHandler.removeCallbacks(drawRunnable);
		canvas.save();
		float visibleAngle;
		canvas.drawColor(whiteColor);
		super.onDraw(canvas);
		float linkWidth;
		if (items != null && items.size() != 0) {
			// With the menu, nothing is drawn until drawingAllowed is set.
			if (!usesMenu || drawingAllowed) {
				if (introRunning) {
					drawSlices(canvas);
				} else {
					// Check if the pie has reached the target rotation
					if (!(Math.abs(targetRotation - rotation) <= 15)) {
						// If not, continue rotating
						if (targetRotation != rotation) {
							// The gap is a plain difference with no wrapping. With rotation 350
							// and target 10 it reads 340, so stepping goes on in the chosen
							// direction until the plain difference is within 15.
							rotating = true;
							offsetRadius = 0;
							// Steps 15 degrees a frame toward the target. 345 is -15 modulo 360,
							// so the counterclockwise branch also needs only the >360 wrap.
							// Example: from 0 toward 240 counterclockwise, the frames give 345,
							// 330 … 255, and the frame after 255 snaps to 240.
							if (clockwise) {
								rotation = (rotation + 15);
								if (rotation > 360) {
									rotation = (rotation - 360);
								}
							} else {
								rotation = (rotation + 345);
								if (rotation > 360) {
									rotation = (rotation - 360);
								}
							}
						}
					} else {
						// If it is close enough, snap to the target and count the frames since then.
						rotation = targetRotation;
						// rotating is cleared only on the second frame spent at the target.
						// Legends need !rotating, so they appear one frame after the snap at the
						// earliest.
						settleFrames++;
						if (settleFrames == 2) {
							rotating = false;
							settleFrames = 0;
						} else if (settleFrames > 2) {
							rotating = false;
						}
					}
					canvas.save();
					canvas.rotate((float) (rotation), offsetX + diameter / 2, offsetY + diameter / 2);
					final ChartItem firstSlice = (ChartItem) items.get(0);
					sweepStart = (float) 90.0
							- (360 * ((float) firstSlice.getScore() / total)) / 2;
					// Draw each of the slices' circle sector.
					for (int i = 0; i < items.size(); i++) {
						final ChartItem item = (ChartItem) items.get(i);
						slicePaint.setColor(item.getColor());
						sweepAngle = (360 * ((float) item.getScore() / total));
						visibleAngle = sweepAngle;
						item.setSweepAngle(visibleAngle);
						// The stored start angle includes the rotation, so it is in screen angles
						// and matches the touch hit test and the legends, which are drawn after
						// the rotated canvas is restored. The arc itself is drawn at the unrotated
						// sweepStart because the canvas is already rotated.
						item.setStartAngle((sweepStart + (float) rotation) % 360);
						// Normalizes angle position within the valid boundaries
						if (item.getStartAngle() > 360) {
							item.setStartAngle(item.getStartAngle() - 360);
						} else if (item.getStartAngle() < 0) {
							item.setStartAngle(item.getStartAngle() + 360);
						}
						if ((item.getStartAngle() < 90 && item.getSweepAngle() + item.getStartAngle() > 90)
								|| (item.getSweepAngle() + item.getStartAngle() > 360 && (item.getSweepAngle()
										+ item.getStartAngle() - 360 > 90))) {
							// If the slice is located in the selected position, store a reference to it
							if (selectedSlice != null
									&& selectedSlice.getPosition() != item.getPosition()) {
								needsRedraw = true;
							}
							selectedSlice = item;
							// angleWorker must already be started when this path runs.
							angleWorker.setSelectedItem(selectedSlice);
							// If the slice is in the center, visually offset it so it can stand out.
							double amount = Math.toRadians(sweepStart
									+ item.getSweepAngle() / 2);
							canvas.save();
							canvas.translate(offsetRadius * (float) Math.cos(amount),
									(float) Math.sin(amount) * offsetRadius);
							// Draw the current slice
							canvas.drawArc(outerBounds, sweepStart, visibleAngle,
									true, slicePaint);
							// Draw a white stroke alongside the outer bounds of the slice
							canvas.drawArc(outerBounds, sweepStart, visibleAngle,
									true, strokePaint);
							// Draw the inner part of the slice in the center color
							canvas.drawArc(innerBounds, sweepStart, visibleAngle,
									true, centerPaint);
							// Draw the inner outline of the slice
							canvas.drawArc(innerBounds, sweepStart, visibleAngle,
									true, outlinePaint);
							canvas.restore();
						} else {
							// Otherwise, not standing out.
							canvas.drawArc(outerBounds, sweepStart, visibleAngle,
									true, slicePaint);
							// Draw a white stroke alongside the outer bounds of the slice
							canvas.drawArc(outerBounds, sweepStart, visibleAngle,
									true, strokePaint);
							// Draw the inner part of the slice in the center color
							canvas.drawArc(innerBounds, sweepStart, visibleAngle,
									true, centerPaint);
							// Draw the inner outline of the slice
							canvas.drawArc(innerBounds, sweepStart, visibleAngle,
									true, outlinePaint);
						}
						sweepStart += visibleAngle;
					}
					canvas.restore();
					// Draw the text legends around the pie
					drawLabels(canvas);
					// The center circle of innerRadius is drawn over the slices only with more
					// than two items.
					if (items.size() > 2) {
						canvas.drawCircle(offsetX + diameter / 2, offsetY + diameter / 2, innerRadius, centerPaint);
					}
					// Draw the icon and the icon caption
					canvas.drawBitmap(iconBitmap, (viewWidth / 2) - iconBitmap.getWidth() / 2, offsetY + diameter / 2 - iconBitmap.getHeight(), null);
					labelPaint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(iconTitle, ((viewWidth / 2)), (offsetY + diameter / 2 + iconBitmap.getHeight()) - (labelPaint.getTextSize() / 2f), labelPaint);
				}
				// Show the selected slice values on the legends
				if (topLabel != null && midLabel != null && bottomLabel != null && selectedSlice != null && items != null) {
					// The info boxes are refreshed from the UI handler after each drawn frame.
					uiHandler.postDelayed(refreshRunnable, 16); 
				}
			}
		} else {
			// If the chart has no data, display the icon and the icon title.
			canvas.drawBitmap(iconBitmap, (viewWidth / 2) - iconBitmap.getWidth() / 2, offsetY + diameter / 2 - iconBitmap.getHeight(), null);
			labelPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(iconTitle, ((viewWidth / 2)), (offsetY + diameter / 2 + iconBitmap.getHeight()) - (labelPaint.getTextSize() / 2f), labelPaint);
			// With no data, the boxes are filled once after a reset. introRunning is cleared below, so
			// later frames skip this.
			if (introRunning) {
				// Show the empty bottom boxes in their corresponding color.
				container.setBackgroundColor(Color.parseColor("#f8c901"));
				needsRedraw = false;
				if (chartType == 3) {
					topLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.link_arrow, 0);
				} 
				Drawable drawable = context.getResources().getDrawable(R.drawable.link_arrow);
				linkWidth = drawable.getIntrinsicWidth();
				// Calculate the amount of free space for text labels, considering paddings and link arrow drawable.
				float space = ((float)topLabel.getWidth() - topLabel.getPaddingLeft() - topLabel.getPaddingRight() - linkWidth);
				if (emptyData) {
					TextPaint pe = topLabel.getPaint();
					// The link text size is used only while measuring the ellipsis and is restored
					// below. The width excludes the padding and the arrow drawable.
					pe.setTextSize(getResources().getDimension(R.dimen.chart_infobox1_link_text_size));
					// replace is literal: each "%%" in the name becomes "0". Chart types other
					// than 2 and 3 keep the previous texts.
					if (chartType == 2) {
						// In case of the popular chart, it has an additional "Others" name.
						titleText = (String)TextUtils.ellipsize(context.getString(R.string.pie_chart_others_name).replace("%%", "0"),
								topLabel.getPaint(), space,
								TextUtils.TruncateAt.MARQUEE);
						othersText = (String)TextUtils.ellipsize(
								context.getResources().getString(R.string.chart_popular_others_title), 
								topLabel.getPaint(), space, TextUtils.TruncateAt.END);
					} else if (chartType == 3) {
						titleText = (String)TextUtils.ellipsize(
								context.getResources().getString(R.string.chart_traffic_origin_direct_content),
								pe, space, TextUtils.TruncateAt.END); 
						othersText = (String)TextUtils.ellipsize(
								context.getResources().getString(R.string.chart_traffic_origin_direct),
								pe, space, TextUtils.TruncateAt.END);
					} 
					pe.setTextSize(getResources().getDimension(R.dimen.chart_infobox1_text_size));
					infoSpannable = new SpannableString(othersText + "\n" + titleText);
					// The span covers the newline and the title. Example: othersText of 6 chars
					// and titleText of 4 give spans 6..11 over an 11-char string.
					infoSpannable.setSpan(linkSizeSpan, othersText.length(), 
							(othersText.length() + 1) + titleText.length(),
							0);
					infoSpannable.setSpan(greySpan, othersText.length(), 
							(othersText.length() + 1) + titleText.length(),
							0);
				}
				label1Text = othersText;
				topLabel.setText(infoSpannable);
				if (chartType == 3) {
					topLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.dashboard_button_background));
					topLabel.setOnClickListener(new HelpClickListener(this));
				} else {
					topLabel.setOnClickListener(null);
					topLabel.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
				// othersText is reused as scratch for the other two boxes. The size span starts
				// after the leading "0".
				othersText = "0\n" + infoText;
				midSpannable = new SpannableString(othersText);
				midSpannable.setSpan(titleSizeSpan, 1, othersText.length(),
						0);
				label2Text = othersText;
				midLabel.setText(midSpannable, TextView.BufferType.SPANNABLE);
				othersText = "100" + "\n" + percentText;
				// The size span starts after "100", that is, at index 3.
				bottomSpannable = new SpannableString(othersText);
				bottomSpannable.setSpan(titleSizeSpan,
						"100".length(), 
						othersText.length(),
						0);
				label3Text = othersText;
				bottomLabel.setText(bottomSpannable, TextView.BufferType.SPANNABLE);
			}
			introRunning = false;
		}
		canvas.restore();
		drawHandler.postDelayed(drawRunnable, 16);
	}
	@Override
	public void onSizeChanged(int w1, int h1, int w2, int h2) {
		// The superclass runs first. Sizes are then read from viewWidth and viewHeight, not from
		// the arguments.
		super.onSizeChanged(w1, h1, w2, h2);
		if (w1 < h1) 
			diameter = (viewWidth) * 3 / 4;
		else
			diameter = (viewHeight) * 3 / 4;
		// Height left after the cursor bitmap, the date padding, half the cursor, the chart
		// padding and one text line, capped at 3/4 of the width. Example: 800 - 40 - 20 - 20 - 30
		// - 20 - 10 = 660, capped to 450 on a 600 px width.
		diameter = (int) (viewHeight - cursorBitmap.getHeight() - timeIntervalPadding - cursorOffset - chartPadding - labelPaint.getTextSize() - textSpacing);
		if (diameter > (viewWidth) * 3 / 4)
			diameter = (viewWidth) * 3 / 4;
		offsetX = ((viewWidth) - diameter) / 2;
		offsetY = ((viewHeight) - diameter) / 2;
		computeCenter();
		outerBounds = new RectF(offsetX, offsetY, offsetX
				+ diameter, offsetY + diameter);
		// Inner radius is at least a quarter of the diameter, widened to fit the caption plus
		// spacing. Example: diameter 400 and a 230 px caption give 120 instead of 100.
		innerRadius = diameter / 4;
		float iconTitleWidth = labelPaint.measureText(iconTitle) + textSpacing;
		if (iconTitleWidth > (innerRadius * 2)) {
			innerRadius = iconTitleWidth / 2;
		}
		innerBounds = new RectF(offsetX + diameter / 2 - innerRadius, offsetY + diameter / 2 - innerRadius, offsetX + diameter / 2 + innerRadius, offsetY + diameter / 2 + innerRadius);
	}
	/**
	 * Called when a touch event is received. If this widget is not rotating and the event is happening
	 * on the valid area where the pie is drawn, it is registered and calculations are made to determine
	 * whether the results of such event should be calculated and processed.
	 */
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent (event);
		// Touches during a rotation are consumed and ignored.
		if (rotating) {
			touching = false;
			return true;
		}
		int pointerCount = event.getPointerCount();
		float x, y;
		x =  event.getX();
		y =  event.getY();
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			if (isInsideRing(x, y)) {
				// A press while ignoreTouch is set sets blockTap, which drops every ACTION_MOVE
				// until clearBlockTap clears it.
				if (ignoreTouch) {
					blockTap = true;
					break;
				}
				setTapPending(true);
				downX = (int) event.getX();
				downY = (int) event.getY();
				downTime = event.getEventTime();
				pointerId = event.getPointerId(0);
				touching = true;
				offsetRadius = 0;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!usesMenu) {
				this.tracker.onChartTouched();
			}
			pointerId = -1;
			savedAngle = rotation;
			ChartItem newSelection = null;
			if (tapPending) {
				if (isInsideRing(x, y)) {
					double touchX = event.getX();
					double touchY = event.getY();
					// Without absolute, angleOf uses screen orientation, clockwise from the
					// positive x axis. This is the same convention as the stored slice start
					// angles.
					double angle = angleOf(touchX, touchY, false);
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							final ChartItem slice = (ChartItem) items.get(i);
							double sliceStart = slice.getStartAngle();
							double sliceEnd = (slice.getStartAngle() + (slice.getSweepAngle())) % 360;
							if (sliceStart < 0) {
								sliceStart = sliceStart + 360;
							}
							// Example of a slice that crosses 0: start 330 and sweep 60 give end
							// 30, and both 350 and 10 fall inside.
							if (sliceStart > sliceEnd) {
								// The slice crosses the 0 degree line
								if ((angle > sliceStart && angle <= 360) || (angle > 0 && angle < sliceEnd)) {
									// Requiring less than the radius drops the 20 px margin beyond
									// the outer edge that isInsideRing accepts. Because the
									// comparisons are strict, a touch exactly on a start angle
									// selects nothing.
									if (distance(touchX, (offsetX + diameter / 2), touchY, (offsetY + diameter / 2)) < diameter / 2) {
										newSelection = slice;
										break;
									}
								}
							} else {
								if(angle > sliceStart && angle < sliceEnd) {
									if (distance(touchX, (offsetX + diameter / 2), touchY, (offsetY + diameter / 2)) < diameter / 2) {
										newSelection = slice;
										break;
									}
								}
							}
						}
					}
				}
			} else {
				if (isInsideRing(x, y) || (enteredRing && !isInsideRing(x, y))) {
					// A drag ended: lock the widget and restore the 500 ms duration.
					setLocked(true);
					animDuration = 500;
				} else {
					float touchX = event.getX();
					float touchY = event.getY();
					for (int i = 0; i < labelBounds.size(); i++) {
						if (((RectF) labelBounds.get(i)).contains(touchX, touchY)) {
							// Tapping the legend of the slice already selected selects nothing.
							if (selectedSlice.getPosition() != ((ChartItem) items.get(i)).getPosition()) {
								newSelection = (ChartItem) items.get(i);
								break;
							}
						}
					}
				}
			}
			if (newSelection != null) {
				computeSelectedAngle(newSelection);
				// if selected angle is same to current rotation, don't start rotation
				if (selectedAngle != rotation) {
					targetRotation = selectedAngle;
					savedAngle = targetRotation;			
				}
				setLocked(false);
			}
			enteredRing = false;
			setTapPending(false);
			touching = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			pointerId = -1;
			touching = false;
			setLocked(true);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When the tracked pointer lifts, tracking moves to the other of the first two
			// pointers.
			final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 
			MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			if (event.getPointerId(pointerIndex) == pointerId) {
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				x = (int) event.getX(newPointerIndex);
				y = (int) event.getY(newPointerIndex);
				pointerId = event.getPointerId(newPointerIndex);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (blockTap) break;
			// Drops exactly one move event after skipNextMove sets the flag.
			if (skipMove) {
				skipMove = false;
				break;
			}
			if (isInsideRing(x, y)) 
				enteredRing = true;
			// This equals "inside the ring or the drag has already entered it". Once a drag passes
			// through the ring, it keeps turning the pie outside the ring too.
			if (isInsideRing(x, y) || (enteredRing && !isInsideRing(x, y))) {
				touching = true;
				offsetRadius = 0;
				if (pointerCount == 1) {
					// Below a 15 px move from the press point on both axes, the gesture stays a
					// tap and the pie does not turn.
					if (this.downX != -1 && this.downY != -1 && 
							(Math.abs(this.downX - (int) x) > 15 || Math.abs(this.downY - (int) y) > 15)) {
						final double startingPoint = angleOf ((int) x - offsetX, (int) y - offsetY, true);
						float pivotX = (float) (offsetX + (diameter / 2));
						float pivotY = (float) (offsetY + (diameter / 2));
						// The pie turns by the angle swept around the pivot since the press, added
						// to savedAngle. Positive means the finger moved clockwise on screen, the
						// same sense as canvas.rotate. Example: pivot (200,200), press at
						// (300,200), finger now at (200,300): +90 degrees.
						rotation = (float) Math.toDegrees((float) (Math.atan2(this.downY - pivotY, this.downX - pivotX)
								- Math.atan2(y - pivotY, x - pivotX))) * -1f + savedAngle;
						rotation %= 360;
						// The % keeps the sign, so a negative turn is brought into 0..360, where
						// onDraw steps and computeSelectedAngle aims.
						if (rotation < 0) {
							rotation += 360;
						}
						// The target follows the finger so onDraw does not animate back.
						targetRotation = rotation;
						// A drag is no longer a tap, so ACTION_UP skips the slice hit test.
						setTapPending(false);
					}
				}
			}
			x = event.getX();
			y = event.getY();
			event.getEventTime();
			break;
		}   
		return true;
	}
	/**
	 * Fills the object with a {@code ChartSeries} instance with the specified values.
	 * 
	 * @param series           {@code ChartSeries} instance to display in this {@code View}
	 */
	@Override
	public final void setSeries(ChartSeries series) {
		super.setSeries(series);
		labelBounds.clear();
		if (items != null) {
			if (items.size() == 0) {
				emptyData = true;
			} else {
				emptyData = false;
			}
			// Adds one legend hit box per item, so labelBounds is indexed like items.
			for (int i = 0; i < items.size(); i++) {
				labelBounds.add(new RectF());
			}
			updateDateText();
		}
	}
	/**
	 * Resets the animation by setting initial values, as well as sets the date interval.
	 */
	@Override
	protected final void reset() {
		if (items != null) {
			updateDateText();
			topLabel.setText("");
			topLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			midLabel.setText("");
			bottomLabel.setText("");
			container.setBackgroundColor(whiteColor);
			for (int i = 0; i < items.size(); i++) {
				ChartItem element = (ChartItem) items.get(i);
				element.setSweepAngle(0f);
			}
			zoomScale = 0.0f;
			grownSlices = 0;
			growStep = 0;
			// Reset replays the intro: slices start at zero sweep and zoom 0, and introRunning routes
			// onDraw to drawSlices.
			introRunning = true;
			offsetRadius = 0;
			rotation = (0.0);
			targetRotation = (0.0);
		}
	}
	/**
	 * Restarts the animation, restoring initial values, and starts the animation threads if they are not running.
	 */
	@Override
	public final void restart() {
		stopped = false;
		drawingAllowed = false;
		// A pending reset skips the intro: full zoom, placeholder selection, and threads started
		// if either one is not alive.
		if (resetPending) {
			drawingAllowed = true;
			zoomScale = 1.0f;
			selectedSlice = new ChartItem();
			introRunning = false;
			resetPending = false;
			if (animationThread == null || !animationThread.isAlive() || angleWorker == null || !angleWorker.isAlive()) {
				startThreads();
			}
		} else if (!usesMenu) {
			drawingAllowed = true;
			reset();
		} else {
			// With the menu, the threads are restarted 200 ms later by RestartThreadsRunnable.
			mainHandler.postDelayed(new RestartThreadsRunnable(this), 200);
		}
		if (!usesMenu) {
			if (animationThread == null || !animationThread.isAlive() || angleWorker == null || !angleWorker.isAlive()) {
				startThreads();
			}
		}
	}
	/**
	 * Initializes all paints to be used during rendering, as well as setting start padding and color values.
	 */
	private void initPaints() {
		mainHandler = new Handler();
		uiHandler = new Handler();
		tracker = ChartCache.getInstance();
		whiteColor = getResources().getColor(R.color.white);
		gestureDetector = new GestureDetector(context,
				new PieChartGestureListener(this));
		// On tablets the context must implement ChartTabListener, or construction throws
		// ClassCastException.
		usesMenu = AnalyticsBaseActivity.isTablet(context);
		if (usesMenu) {
			try {
				menuListener = (ChartTabListener) context;
			} catch (ClassCastException e) {
				throw new ClassCastException(" must implement OnMenuItemSelectedListener");
			}
		}

		slicePaint = new Paint();
		slicePaint.setAntiAlias(true);
		slicePaint.setStyle(Paint.Style.FILL);
		slicePaint.setColor(0x88ff0000);
		centerPaint = new Paint();
		centerPaint.setAntiAlias(true);
		centerPaint.setStyle(Paint.Style.FILL);
		centerPaint.setColor(whiteColor);
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(whiteColor);
		strokePaint.setAntiAlias(true);
		strokePaint.setFilterBitmap(true);
		strokePaint.setDither(true);
		strokePaint.setStrokeWidth(getResources().getDimension(
				R.dimen.pie_slices_stroke_width));
		outlinePaint = new Paint();
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(whiteColor);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStrokeWidth(getResources().getDimension(
				R.dimen.pie_slices_stroke_width));
		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setColor(getResources().getColor(R.color.custom_dark_grey));
		labelPaint.setStrokeWidth(2);
		labelPaint.setTextSize((int) getResources().getDimension(
				R.dimen.chart_titles_text_size));
		labelPaint.setTypeface(Typeface.createFromAsset(getResources()
				.getAssets(), "fonts/roboto/Roboto-Regular.ttf"));
		separatorPaint = new Paint();
		separatorPaint.setAntiAlias(true);
		separatorPaint.setStyle(Paint.Style.FILL);
		separatorPaint.setColor(getResources().getColor(
				R.color.dashboard_horizontal_separator_color));
		separatorPaint.setStrokeWidth(2);
		separatorPaint.setTextSize((int) getResources().getDimension(
				R.dimen.time_period_text_dim));
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(getResources().getColor(R.color.custom_light_grey));
		linePaint.setStrokeWidth((int) getResources().getDimension(
				R.dimen.pie_title_line_stroke));
		cursorBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.cursor);
		// iconRes is read here, so bindViews sets it before calling initPaints. The other
		// constructors leave it 0.
		iconBitmap = BitmapFactory.decodeResource(getResources(), iconRes);
		cursorOffset = cursorBitmap.getHeight() / 2;
		lineInset = (int) getResources().getDimension(
				R.dimen.pie_tittle_line_padding);
		textInset = (int) getResources().getDimension(
				R.dimen.pie_title_text_padding);
		textSpacing = (int) getResources().getDimension(
				R.dimen.pie_title_text_spacing);
		chartPadding = (int) getResources().getDimension(
				R.dimen.pie_chart_padding);
		timeIntervalPadding = (int) getResources().getDimension(
				R.dimen.pie_time_interval_padding);
		setTapPending(false);
		zoomScale = 0.0f;
		// Tablets skip the intro animation.
		if (usesMenu) {
			introRunning = false;
		} else {
			introRunning = true;
		}
		fadeIn = AnimationUtils.loadAnimation(context,
				android.R.anim.fade_in);
		fadeIn.setInterpolator(context, android.R.anim.accelerate_interpolator);
		fadeIn.setDuration(500);
		fadeOutAnim = AnimationUtils.loadAnimation(context,
				android.R.anim.fade_out);
		fadeOutAnim
		.setInterpolator(context, android.R.anim.accelerate_interpolator);
		fadeOutAnim.setDuration(500);
		labelBounds = new ArrayList();
		linkSizeSpan = new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.chart_infobox1_link_text_size));
		blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.light_blue_text_color));
		greySpan = new ForegroundColorSpan(getResources().getColor(R.color.custom_light_grey));
		titleSizeSpan = new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.chart_infobox2_title_text_size));
		new StyleSpan(android.graphics.Typeface.BOLD);
	}
	/**
	 * Starts the animation threads used on the pie.
	 */
	@Override
	public final void startThreads() {
		// Creates new threads on every call. Callers check isAlive first.
		animationThread = new SpinThread(this);
		animationThread.start();
		angleWorker = new AutoRotateThread(this);
		angleWorker.start();
	}
	/**
	 * Ends the animation threads and waits for them, then clears stopped so that new threads can run.
	 */
	@Override
	public final void stopThreads() {
		stopped = true;
		Thread[] threads = {animationThread, angleWorker};
		for (int i = 0; i < threads.length; i++) {
			if (threads[i] != null) {
				// Cuts the thread's sleep short; it then sees stopped and ends.
				threads[i].interrupt();
				try {
					threads[i].join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		stopped = false;
	}
	/**
	 * Binds the info box views and the date view, and sets up the icon and texts for the chart type.
	 * 
	 * @param label1       {@code TextView} used as top info box
	 * @param label2       {@code TextView} used as middle info box
	 * @param label3       {@code TextView} used as bottom info box
	 * @param dateBox      {@code TextView} used to display the time interval of the current data
	 * @param type         used to set chart type
	 * @param container    the main container of the pie chart
	 */
	public final void bindViews(TextView label1, TextView label2,
			TextView label3, TextView dateBox, int type, View container) {
		this.topLabel = label1;
		// Restores the last texts, so rebinding to new views keeps what was shown.
		this.topLabel.setText(label1Text);
		this.midLabel = label2;
		this.midLabel.setText(label2Text);
		this.bottomLabel = label3;
		this.bottomLabel.setText(label3Text);
		this.dateView = dateBox;
		chartType = type;
		if (chartType == 2) {
			iconRes = R.drawable.icon_popular;
			iconTitle = getResources().getString(R.string.chart_popular_icon_title).toUpperCase(); 
			infoText = getResources().getString(R.string.chart_popular_infobox2_text);
		} else if (chartType == 3) {
			iconRes = R.drawable.icon_traffic;
			iconTitle = getResources().getString(R.string.chart_traffic_origin_icon_title).toUpperCase(); 
			infoText = getResources().getString(R.string.chart_traffic_origin_infobox2_text);
		} else {
			// Other chart types get an empty caption and keep the current iconRes.
			iconTitle = "";
			infoText = "";
		}
		percentText = getResources().getString(R.string.chart_percent);
		this.container = container;
		initPaints();
	}
	/**
	 * Updates the date view with the date interval of the current series, with months and days in bold.
	 */
	private void updateDateText() {
		if (startCalendar != null && endCalendar != null) {
			int iniYear = startCalendar.get(Calendar.YEAR);
			int endYear = endCalendar.get(Calendar.YEAR);
			int iniMonth = startCalendar.get(Calendar.MONTH);
			int endMonth = endCalendar.get(Calendar.MONTH);
			int iniDay = startCalendar.get(Calendar.DATE);
			int endDay = endCalendar.get(Calendar.DATE);
			String iniMonthName = startCalendar.getDisplayName(Calendar.MONTH,
					Calendar.LONG, Locale.getDefault());
			String endMonthName = endCalendar.getDisplayName(Calendar.MONTH,
					Calendar.LONG, Locale.getDefault());
			dateRange = DateUtils
					.formatDateRange(context, startTime, endTime,
							0);
			dateText = new SpannableString(dateRange);
			try {
				// Month names are matched case-insensitively. The start month uses the first
				// occurrence and the end month the last.
				int mon1Start = dateRange.toLowerCase().indexOf(iniMonthName.toLowerCase());
				int mon1Length = iniMonthName.length();
				int mon2Start = dateRange.toLowerCase().lastIndexOf(endMonthName.toLowerCase());
				int mon2Length = endMonthName.length();
				if (mon1Start >= 0) {
					dateText.setSpan(new StyleSpan(Typeface.BOLD), mon1Start, mon1Start + mon1Length, 0);
				}
				if (mon2Start >= 0) {
					dateText.setSpan(new StyleSpan(Typeface.BOLD), mon2Start, mon2Start + mon2Length, 0);
				}
				if (iniYear != endYear) {
					int iniYearStart = dateRange.indexOf(String.valueOf(iniYear));
					int endYearStart = dateRange.indexOf(String.valueOf(endYear));
					int iniDayStart;
					int iniDayLength;
					int lastIndex = 0;
					while(lastIndex < dateRange.length()) {
						iniDayStart = dateRange.indexOf(String.valueOf(iniDay), lastIndex);
						if (iniDayStart >= 0) {
							iniDayLength = String.valueOf(iniDay).length();
							// A day number whose digits start inside a year, or right after it, is
							// skipped, and the search goes on after it.
							if (!(iniDayStart >= iniYearStart && iniDayStart <= (iniYearStart + 4)) &&
									!(iniDayStart >= endYearStart && iniDayStart <= (endYearStart + 4))) {
								int spanStart = iniDayStart;
								// The bold span also covers the character before the number when
								// there is one.
								if (iniDayStart > 0) {
									spanStart = iniDayStart - 1;
									iniDayLength = iniDayLength + 1;
								}
								lastIndex = iniDayStart + iniDayLength;
								dateText.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanStart + iniDayLength, 0);
								break;
							} else {
								lastIndex = iniDayStart + iniDayLength;
							}
						} else {
							break;
						}
					}
					// The end day is searched from where the start-day search stopped, so it comes
					// after the start day.
					while(lastIndex < dateRange.length()) {
						iniDayStart = dateRange.indexOf(String.valueOf(endDay), lastIndex);
						if (iniDayStart >= 0) {
							iniDayLength = String.valueOf(endDay).length();
							if (!(iniDayStart >= iniYearStart && iniDayStart <= (iniYearStart + 4)) &&
									!(iniDayStart >= endYearStart && iniDayStart <= (endYearStart + 4))) {
								if (iniDayStart > 0) {
									iniDayStart = iniDayStart - 1;
									iniDayLength = iniDayLength + 1;
								}
								dateText.setSpan(new StyleSpan(Typeface.BOLD), iniDayStart, iniDayStart + iniDayLength, 0);
								break;
							} else {
								lastIndex = lastIndex + iniDayLength;
							}
						} else {
							break;
						}
					}
				} else {
					// Same year: bold the first occurrence of the start day and the last occurrence of the end day.
					int iniDayStart;
					int iniDayLength;
					// Same year: the first occurrence of the start day and the last occurrence of
					// the end day are bolded.
					iniDayStart = dateRange.indexOf(String.valueOf(iniDay));
					iniDayLength = String.valueOf(iniDay).length();
					if (iniDayStart > 0) {
						iniDayStart = iniDayStart - 1;
						iniDayLength = iniDayLength + 1;
					}
					if (iniDayStart >= 0) {
						dateText.setSpan(new StyleSpan(Typeface.BOLD), iniDayStart, iniDayStart + iniDayLength, 0);
					}
					iniDayStart = dateRange.lastIndexOf(String.valueOf(endDay));
					// A last match inside the year's digits is skipped for the one before the year.
					int yearStart = dateRange.indexOf(String.valueOf(endYear));
					if (yearStart >= 0 && iniDayStart >= yearStart && iniDayStart < yearStart + 4) {
						iniDayStart = dateRange.lastIndexOf(String.valueOf(endDay), yearStart - 1);
					}
					iniDayLength = String.valueOf(endDay).length();
					if (iniDayStart > 0) {
						iniDayStart = iniDayStart - 1;
						iniDayLength = iniDayLength + 1;
					}
					if (iniDayStart >= 0) {
						dateText.setSpan(new StyleSpan(Typeface.BOLD), iniDayStart, iniDayStart + iniDayLength, 0);
					}
				}
			} catch (Exception e) {
				// Any failure while adding spans still leaves the plain range shown below.
				e.printStackTrace();
			}
			dateView.setText(dateText);	
		}
	}
	/**
	 * Requests that the next restart shows the pie without the intro animation.
	 */
	public final void requestReset() {
		resetPending = true;
	}
	/**
	 * Sets lock status.
	 * 
	 * @param condition whether this widget should be locked or not
	 */
	public final synchronized void setLocked (boolean condition) {
		locked = condition;
	}
	/**
	 * Sets whether a press inside the ring is pending.
	 * 
	 * @param condition whether a press is pending or not
	 */
	private synchronized void setTapPending (boolean condition) {
		tapPending = condition;
	}
	static double wrapRotation(PieChartView view) {
		// Subtracts 360 from rotation and returns the new value.
		return view.rotation -= 360.0;
	}
	static boolean clearBlockTap(PieChartView view) {
		view.blockTap = false;
		return false;
	}
	static long shortenAnimDuration(PieChartView view) {
		view.animDuration = 200L;
		return 200L;
	}
	static boolean skipNextMove(PieChartView view) {
		view.skipMove = true;
		return true;
	}
	static float stepZoom(PieChartView view) {
		// One zoom step of 0.05. Twenty steps from 0 land only near 1.0, so finishZoom sets
		// exactly 1.0f for the test in drawSlices.
		return view.zoomScale = (float) (view.zoomScale + 0.05);
	}
	static float finishZoom(PieChartView view) {
		view.zoomScale = 1.0f;
		return 1.0f;
	}
	static int resetRotationFrames(PieChartView view) {
		view.rotationFrames = 0;
		return 0;
	}
	/**
	 * Returns the part of a URL starting at the first slash after the scheme. If that part is only "/",
	 * the text after the scheme is returned instead.
	 */
	static String shortUrl(String url) {
		String result;
		if (url != null && url.length() != 0) {
			int start = url.indexOf("//");
			if (start == -1) {
				start = 0;
			} else {
				start += 2;
			}
			// Text with no "//" is searched from index 0. With no slash after the scheme, the
			// whole string is kept.
			int slash = url.indexOf('/', start);
			String path = url.substring(slash >= 0 ? slash : 0, url.length());
			// A path of only "/" yields the host followed by "/". Otherwise the result is the path
			// starting at its slash.
			result = path.compareTo("/") == 0 ? url.substring(start, url.length()) : path;
		} else {
			result = "";
		}
		return result;
	}
	static void computeSelectedAngleFor(PieChartView view, ChartItem item) {
		view.computeSelectedAngle(item);
	}
	/**
	 * Marks the pie as rotating.
	 */
	static boolean markRotating(PieChartView view) {
		view.rotating = true;
		return true;
	}
	/**
	 * Allows the pie to be drawn.
	 */
	static boolean allowDrawing(PieChartView view) {
		view.drawingAllowed = true;
		return true;
	}
}

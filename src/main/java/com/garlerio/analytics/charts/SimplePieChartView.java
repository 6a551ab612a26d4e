/*
 * Draws a donut of two slices from a ChartSeries. The first slice's share is its score over the
 * series maximum, centred at 90 degrees, straight down in Canvas's clockwise angles. The second
 * slice fills the rest of the circle. setData copies the items once and colours them, and
 * onSizeChanged sets the oval bounds that onDraw needs, so a size must be known before slices can
 * be drawn. Touches are not consumed.
 */
package com.garlerio.analytics.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.garlerio.analytics.R;
import com.garlerio.analytics.charts.data.ChartItem;
import com.garlerio.analytics.charts.data.ChartSeries;

import java.util.ArrayList;
import java.util.List;

public final class SimplePieChartView extends View {

	private Context context;

	/**
	 * Copies of the series items with the last one moved to the front; onDraw uses only the first
	 * two.
	 */
	private List slices;
	private RectF outerOval,innerOval;

	private int width;
	private int height;
	private int diameter;
	private int offsetY;

	/**
	 * Series maximum used as the denominator for the first slice's angle; it is replaced on every
	 * setData.
	 */
	private double total;
	
	private Paint fillPaint;
	private Paint whitePaint;
	private Paint strokePaint;
	private Paint innerStrokePaint;

	private float startAngle;
	private float sweepAngle;

	public SimplePieChartView(Context context) {
		super(context);
		this.offsetY = 0; 
		this.context = context;

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		// Placeholder colour, overwritten with each slice's colour in onDraw.
		fillPaint.setColor(0x88FF0000);

		whitePaint = new Paint();
		whitePaint.setAntiAlias(true);
		whitePaint.setStyle(Paint.Style.FILL);
		whitePaint.setColor(getResources().getColor(R.color.white));

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(getResources().getColor(R.color.white));
		strokePaint.setStrokeWidth(5);

		innerStrokePaint = new Paint();
		innerStrokePaint.setAntiAlias(true);
		innerStrokePaint.setStyle(Paint.Style.STROKE);
		innerStrokePaint.setColor(getResources().getColor(R.color.white));
		innerStrokePaint.setStrokeWidth(5);

		slices = null; 

	}

	
	/**
	 * Returns the first slice's total, or 100 when there are no slices.
	 */
	public final double getFirstSliceValue() {
		if (slices != null && slices.size() != 0) return ((ChartItem)slices.get(0)).getTotal(); 
		else return 100; 
	}

	/**
	 * Slices are copied from the series once, so later calls keep them and only reset the sweep angle,
	 * position, colour and total.
	 */
	public final void setData(ChartSeries series) {
		if (series != null) {
			if (slices == null) {
				slices = new ArrayList();

				// The series must supply a non-null item list on the first call.
				for (int i = 0; i < series.getItems().size(); i++) {
					ChartItem item = ((ChartItem) series.getItems().get(i)).copy();
					slices.add(item); 
				}
				
				// move the last slice to the first position if more than one
				if (slices.size() > 1) {
					// Items A, B, C become C, A, B.
					ChartItem last = (ChartItem) slices.get(slices.size()-1);
					slices.add(0, last); 
					slices.remove(slices.size() - 1); 
				}	
			}

			for (int i = 0; i < slices.size(); i++) {
				ChartItem item = (ChartItem) slices.get(i);
				// Each call resets the sweep angle and stores each slice's list index as its
				// position.
				item.setSweepAngle(0);
				item.setPosition(i);
			}

			this.total = series.getMaxValue();			
			
			String [] colors = getResources().getStringArray(R.array.pie_dashboard_colors);
			if (slices != null) {
				// pie_dashboard_colors needs at least one colour per slice.
				for (int i = 0; i < slices.size(); i++) {					
					((ChartItem)slices.get(i)).setColor(Color.parseColor(colors[i])); 
				}
			}
		}
	}

	/**
	 * Origin types 1, 2 and 3 map to the traffic-origin strings. A null label falls back to the url, and
	 * no slices give "".
	 */
	public final String getFirstSliceLabel() {
		if (slices != null && slices.size() != 0) {
			ChartItem item = (ChartItem)slices.get(0);			
			if (item.getLabel() != null) {
				if (item.getOriginType() == 1) {
					return context.getResources().getString(R.string.chart_traffic_origin_direct);
				}
				else if (item.getOriginType() == 2) {
					return context.getResources().getString(R.string.chart_traffic_origin_referred);
				}
				else if (item.getOriginType() == 3) {
					return context.getResources().getString(R.string.chart_traffic_origin_search);
				}
				else return item.getLabel(); 
			} else {
				return item.getUrl(); 
			}
		}
		else return ""; 
	}

	@Override
	public final void onDraw(Canvas canvas) {
		canvas.save();
		super.onDraw(canvas);

		if (slices != null && slices.size() != 0) {	
			ChartItem topItem = (ChartItem)slices.get(0);
					
			// Score 25 of total 100 gives a sweep of 90 and a start of 90 - 45 = 45, so the slice
			// covers 45 to 135 degrees.
			startAngle = 90 - (((float)topItem.getScore() / (float)total) * 360 / 2) ;	
			fillPaint.setColor(topItem.getColor());				
			sweepAngle =  ((float)topItem.getScore() / (float)total) * 360; 
			
			double midangle = Math.toRadians(startAngle + (sweepAngle / 2));
			canvas.save(); 
			canvas.translate((float) Math.cos(midangle) * 0, (float) Math.sin(midangle) * 0);
			canvas.drawArc(outerOval, startAngle, sweepAngle, true, fillPaint);
			canvas.drawArc(outerOval, startAngle, sweepAngle, true, strokePaint);
			// White over the inner oval leaves only a ring of width diameter/4.
			canvas.drawArc(innerOval, startAngle, sweepAngle, true, whitePaint);
			canvas.drawArc(innerOval, startAngle, sweepAngle, true, innerStrokePaint);
			canvas.restore(); 
			
			// draw the remaining piechart slice 
			if (slices.size() > 1) {

				// Continuing the example, the second slice starts at 135 and sweeps 270 degrees,
				// closing the circle.
				startAngle += sweepAngle;
				sweepAngle = 360 - sweepAngle; 
	
				ChartItem secondItem = (ChartItem)slices.get(1);
				fillPaint.setColor(secondItem.getColor());	
				canvas.drawArc(outerOval, startAngle, sweepAngle, true, fillPaint);
				canvas.drawArc(outerOval, startAngle, sweepAngle, true, strokePaint);
				canvas.drawArc(innerOval, startAngle, sweepAngle, true, whitePaint);
				canvas.drawArc(innerOval, startAngle, sweepAngle, true, innerStrokePaint);

				// A white disc of radius diameter/4 at the oval's centre fills the hole so the
				// strokes across it are covered.
				canvas.drawCircle(diameter/2 + 0, offsetY + diameter/2, diameter/4, whitePaint);
			} 
		} 
		canvas.restore();
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		this.width = w;
		this.height = h;

		// diameter is the oval's width, 3/4 of the smaller side. 400×300 gives 225 with offsetY
		// 75, so the oval sits at the left edge and bottom.
		if (width < height) {
			this.diameter = (width * 3) / 4;
		} else {
			this.diameter = this.height * 3 / 4;
		}

		offsetY = this.height - diameter; 
					
		outerOval = new RectF(0, offsetY + 0, 0 + diameter, offsetY + diameter);
		// The inner oval covers the middle half of the outer one; for a diameter of 225, integer
		// division puts it from 56 to 168.
		innerOval = new RectF(0 + diameter / 4, offsetY + diameter / 4, 0 + diameter * 3 / 4, offsetY + diameter * 3 / 4);
	}

	/**
	 * Returning false lets touch events pass on to other handlers.
	 */
	@Override
	public final synchronized boolean onTouchEvent(MotionEvent event) {
		return false; 
	}
}

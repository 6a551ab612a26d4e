// Stand-in for the outside ViewPagerIndicator library, which no registry serves as a jar: draws one
// rectangle a page of the ViewPager and fills the one shown.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class LinePageIndicator extends View implements PageIndicator, ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int current;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager pager) {
        // Unlike the library's LinePageIndicator, which throws IllegalStateException for a pager
        // without an adapter, this stub accepts it, and onDraw then draws nothing.
        this.pager = pager;
        this.current = pager.getCurrentItem();
        pager.setOnPageChangeListener(this);
        invalidate();
    }

    /** The page marked as shown. */
    public int getCurrentPage() {
        return current;
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float width = getWidth() / (float) count;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == current ? Color.rgb(0, 119, 204) : Color.GRAY);
            canvas.drawRect(i * width + 4, 4, (i + 1) * width - 4, getHeight() - 4, paint);
        }
    }
}

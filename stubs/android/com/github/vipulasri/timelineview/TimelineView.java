// Stand-in for com.github.vipulasri.timelineview.TimelineView (the TimelineView library, not
// served here). A view for one row of a vertical timeline: it draws the marker (a drawable, by
// default a filled circle) in its middle, a line from the top edge down to the marker and a line
// from the marker down to the bottom edge. The first row has no line above, the last none below,
// a single row neither (getTimeLineViewType gives the row's kind; initLine applies it). It takes
// android: attributes only.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {

    private static final int NORMAL = 0;
    private static final int BEGIN = 1;
    private static final int END = 2;
    private static final int ONLYONE = 3;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int markerSize;
    private Drawable marker;
    private boolean lineAbove = true;
    private boolean lineBelow = true;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        markerSize = Math.round(20 * density);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(Math.max(1f, 2 * density));
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.GRAY);
        marker = dot;
    }

    /** The kind of the row at position in a list of totalSize rows, for initLine. */
    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return ONLYONE;
        } else if (position == 0) {
            return BEGIN;
        } else if (position == totalSize - 1) {
            return END;
        }
        return NORMAL;
    }

    public void initLine(int viewType) {
        lineAbove = viewType != BEGIN && viewType != ONLYONE;
        lineBelow = viewType != END && viewType != ONLYONE;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(markerSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(markerSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        int size = Math.min(markerSize, Math.min(width, height));
        float centerX = left + width / 2f;
        float centerY = top + height / 2f;
        int markerLeft = Math.round(centerX - size / 2f);
        int markerTop = Math.round(centerY - size / 2f);
        if (lineAbove) {
            canvas.drawLine(centerX, 0, centerX, markerTop, linePaint);
        }
        if (lineBelow) {
            canvas.drawLine(centerX, markerTop + size, centerX, getHeight(), linePaint);
        }
        if (marker != null && size > 0) {
            marker.setBounds(markerLeft, markerTop, markerLeft + size, markerTop + size);
            marker.draw(canvas);
        }
    }
}

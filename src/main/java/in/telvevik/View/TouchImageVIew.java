package in.telvevik.View;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView that fits its image to the view, zooms it with a pinch (up to 4x) and a double tap
 * (2.5x, or back to fit), and pans it with a drag while zoomed. Inside a ViewPager a zoomed image
 * keeps horizontal drags until its edge is reached.
 */
public class TouchImageVIew extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final PointF last = new PointF();
    /**
     * Zoom relative to the fitted image: 1 is fitted.
     */
    private float scale = 1f;
    private int viewWidth, viewHeight;
    /**
     * Size of the image once fitted.
     */
    private float fitWidth, fitHeight;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageVIew(Context context) {
        super(context);
        init(context);
    }

    public TouchImageVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = scale > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE;
                zoom(target / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        fitImage();
    }

    /**
     * Scales the image to fit the view, centred, and resets the zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // The constructor of ImageView sets the drawable before init has run.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth == 0 || viewHeight == 0 || scaleDetector == null) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        float fit = Math.min((float) viewWidth / width, (float) viewHeight / height);
        fitWidth = fit * width;
        fitHeight = fit * height;
        scale = 1f;
        matrix.setScale(fit, fit);
        matrix.postTranslate((viewWidth - fitWidth) / 2, (viewHeight - fitHeight) / 2);
        setImageMatrix(matrix);
    }

    private void zoom(float factor, float focusX, float focusY) {
        float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        factor = newScale / scale;
        scale = newScale;
        matrix.postScale(factor, factor, focusX, focusY);
        keepInView();
        setImageMatrix(matrix);
    }

    /**
     * Centres the image on an axis where it is smaller than the view; elsewhere keeps its edges
     * from coming inside the view.
     */
    private void keepInView() {
        matrix.getValues(values);
        float dx = correction(values[Matrix.MTRANS_X], viewWidth, fitWidth * scale);
        float dy = correction(values[Matrix.MTRANS_Y], viewHeight, fitHeight * scale);
        matrix.postTranslate(dx, dy);
    }

    private static float correction(float translation, float viewSize, float contentSize) {
        float min, max;
        if (contentSize <= viewSize) {
            min = max = (viewSize - contentSize) / 2;
        } else {
            min = viewSize - contentSize;
            max = 0;
        }
        if (translation < min) {
            return min - translation;
        }
        if (translation > max) {
            return max - translation;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Drag on with the finger that stays down.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(stays), event.getY(stays));
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && scale > MIN_SCALE) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInView();
                    setImageMatrix(matrix);
                }
                last.set(event.getX(), event.getY());
                break;
        }
        return true;
    }

    /**
     * A zoomed image can move left or right while its edge on that side is outside the view.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (scale <= MIN_SCALE) {
            return false;
        }
        matrix.getValues(values);
        float x = values[Matrix.MTRANS_X];
        if (direction < 0) {
            return x < 0;
        }
        return x + fitWidth * scale > viewWidth;
    }
}

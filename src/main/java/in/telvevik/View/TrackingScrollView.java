/*
 * A ScrollView that reports each scroll change to one optional listener and does not scroll toward
 * ListView children that take focus.
 */
package in.telvevik.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class TrackingScrollView extends ScrollView {
    public TrackingScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only one listener is kept: setting another replaces it, and null turns reporting off.
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(TrackingScrollView v, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener mOnScrollChangedListener;

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Focus requests from a ListView are dropped before ScrollView can scroll to bring it into
        // view, while other children go through as usual.
        if(! (focused instanceof ListView))
            super.requestChildFocus(child, focused);
    }
}

/*
 * A RecyclerView that accepts only a GridLayoutManager and gives each child grid animation
 * parameters. A GridLayoutAnimationController set as the layout animation can then stagger
 * children by row and column. Without an adapter or layout manager, it falls back to
 * RecyclerView's default parameters.
 */
package in.telvevik.Adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

public class GridRecyclerView extends RecyclerView {
    public GridRecyclerView(Context context) {
        super(context);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void attachLayoutAnimationParameters(View child,
                                                   ViewGroup.LayoutParams params, int index, int count) {
        // setLayoutManager rejects anything but a GridLayoutManager, so this fails only when the
        // adapter or the layout manager is not set yet.
        if (getAdapter() != null && getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutAnimationController.AnimationParameters animationParameters = (GridLayoutAnimationController.AnimationParameters)
                    params.layoutAnimationParameters;

            // Reuses the child's existing parameter object when present and only creates one the
            // first time.
            if (animationParameters == null) {
                animationParameters = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParameters;
            }


            // The span count is read at each call, so a later change in span count is picked up on
            // the next layout animation.
            int columns = ((GridLayoutManager) getLayoutManager()).getSpanCount();
            animationParameters.count = count;
            animationParameters.index = index;
            animationParameters.columnsCount = columns;
            // Rounded up, so 10 items in 3 columns gives 4 rows.
            animationParameters.rowsCount = (count + columns - 1) / columns;

            // Column and row are counted from the start of the list, as the grid lays them out.
            // Example with count 10 and 3 columns: index 0 gets column 0, row 0. Index 9 gets
            // column 0, row 3.
            animationParameters.column = index % columns;
            animationParameters.row = index / columns;

        } else {
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            super.setLayoutManager(layout);
        } else {

            // A null layout manager also fails the instanceof test and throws here.
            throw new ClassCastException("You should only use a GridLayoutManager with GridRecyclerView.");
        }
    }

}

/*
 * Keeps a single choice among RadioButtons placed in different rows of a table. Each added
 * TableRow is scanned for direct RadioButton children, and each one gets this layout as its click
 * listener. onClick unchecks the remembered button, then checks and remembers the clicked one.
 */
package in.telvevik.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

public class RadioButtonWithTableLayout extends TableLayout implements View.OnClickListener {

    /**
     * The currently checked button. It is null until a checked button is found in an added row or
     * a button is clicked.
     */
    private RadioButton mBtnCurrentRadio;

    public RadioButtonWithTableLayout(Context context) {
        super(context);
    }

    public RadioButtonWithTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setChildrenOnClickListener(TableRow row) {
        final int c = row.getChildCount();
        for (int i = 0; i < c; i++) {
            final View v = row.getChildAt(i);
            if (v instanceof RadioButton) {
                v.setOnClickListener(this);
                // A button checked in the layout is the current choice until another is clicked.
                if (((RadioButton) v).isChecked()) {
                    mBtnCurrentRadio = (RadioButton) v;
                }
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The cast means every direct child added must be a TableRow.
        setChildrenOnClickListener((TableRow) child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        setChildrenOnClickListener((TableRow) child);
    }

    @Override
    public void onClick(View v) {
        RadioButton b = (RadioButton) v;
        if (mBtnCurrentRadio != null) {
            // Clicking the current button again unchecks and then rechecks it, so it stays
            // selected.
            mBtnCurrentRadio.setChecked(false);
        }

        b.setChecked(true);
        mBtnCurrentRadio = b;
    }
}

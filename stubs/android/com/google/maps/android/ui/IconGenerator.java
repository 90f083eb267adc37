// Stand-in for com.google.maps.android.ui.IconGenerator (Google Maps Android API utility library,
// not served here). makeIcon draws the text, in the text appearance set, on the background set
// (by default a white rounded box with a grey border) and returns it as a bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.TextViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class IconGenerator {

    private final Context context;
    private final TextView textView;
    private Drawable background;

    public IconGenerator(Context context) {
        this.context = context;
        this.textView = new TextView(context);
        // A text set after the first icon relays out the view, which needs layout params.
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        float density = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(6 * density);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setTextColor(Color.BLACK);
        GradientDrawable box = new GradientDrawable();
        box.setColor(Color.WHITE);
        box.setCornerRadius(4 * density);
        box.setStroke(Math.max(1, Math.round(density)), Color.GRAY);
        background = box;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setTextAppearance(int resId) {
        TextViewCompat.setTextAppearance(textView, resId);
    }

    public Bitmap makeIcon(CharSequence text) {
        textView.setText(text);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(unspecified, unspecified);
        int width = Math.max(1, textView.getMeasuredWidth());
        int height = Math.max(1, textView.getMeasuredHeight());
        textView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        textView.draw(canvas);
        return bitmap;
    }
}

package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Timeline markers: a drawable tinted with a colour, for TimelineView.setMarker.
 */
public class MarkerDrawables {

  private MarkerDrawables() {
  }

  /**
   * The drawable is mutated before tinting, so other users of the same resource keep their
   * colour.
   */
  public static Drawable getMarker(Context context, @DrawableRes int drawableRes, @ColorRes int colorRes) {
    Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes)).mutate();
    DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
    return drawable;
  }
}

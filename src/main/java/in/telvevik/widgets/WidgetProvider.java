/*
 * Builds a home-screen list widget: for each widget id, initViews makes a RemoteViews list whose
 * rows come from WidgetService, and onUpdate adds a click template that opens NavigationActivity
 * with an ACTION_VIEW intent. The finished views are pushed to each widget through
 * AppWidgetManager. Row clicks rely on each row supplying a fill-in intent that merges into this
 * template.
 */
package in.telvevik.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import in.telvevik.Activity.NavigationActivity;
import in.telvevik.R;

public class WidgetProvider extends AppWidgetProvider {
    String item;

    @Override
    @SuppressLint("NewApi")
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget id gets its own views, and updateAppWidget replaces that widget's current
        // layout.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews rv = initViews(context, appWidgetManager, appWidgetId);
            Intent handlerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("trainapp.example/andapp/pnr"), context, NavigationActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT means all widgets share one PendingIntent.
            // It carries no "pnr" of its own: a template's extras win over a row's fill-in.
            PendingIntent handlerPendingIntent = PendingIntent.getActivity(context, 0, handlerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setPendingIntentTemplate(R.id.listView1, handlerPendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @SuppressLint("NewApi")
    private RemoteViews initViews(Context context, AppWidgetManager widgetManager, int widgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_list);
        Intent widgetServiceIntent = new Intent(context, WidgetService.class);
        // The widget id travels to WidgetService as an extra so the service can tell which widget
        // it is filling.
        widgetServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Intent equality ignores extras, so the intent's own URI form, which includes the id, is
        // set as data. This keeps one adapter per widget instead of all widgets sharing one.
        widgetServiceIntent.setData(Uri.parse(widgetServiceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(widgetId, R.id.listView1, widgetServiceIntent);
        return rv;
    }

}

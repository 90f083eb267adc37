/*
 * A home-screen widget that shows the first saved PNR booking: train, stations, journey date,
 * class, departure time and PNR number. Each update reads the stored PNR list and parses the saved
 * JSON response of its first entry into the widget views. It also sets a tap to open
 * NavigationActivity with that PNR. When no PNRs are saved, the widget keeps what it showed
 * before.
 */
package in.telvevik;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import in.telvevik.Activity.NavigationActivity;
import in.telvevik.Database.PnrHelper;
import in.telvevik.POJOS.Pnr;
import in.telvevik.POJOS.PnrStat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPNRWidget extends AppWidgetProvider {

    /**
     * Each update overwrites this with the whole stored list, and only its first element is shown.
     */
    static ArrayList<Pnr> pnrArrayList;
    public NewPNRWidget() {
        // default constructor
    }

    /**
     * Shortens the common class names; for example, "3rd AC" gives "3A". Any other name, such as
     * "Chair Car", is shown unchanged.
     */
    private static CharSequence getClass(String fullClass) {

        switch (fullClass) {
            case "Sleeper":
                return "SL";
            case "3rd AC":
                return "3A";
            case "2nd AC":
                return "2A";
            case "1st AC":
                return "1A";
            default:
                return fullClass;

        }

    }

    static void updateAppWidget(final Context context, AppWidgetManager appWidgetManager, int appWidgetId) throws ParseException, JSONException {


        // Construct the RemoteViews object
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        PnrHelper pnrHelper=new PnrHelper(context);
        pnrHelper.open();
        pnrArrayList= pnrHelper.getPnrList();

        // Returns before updateAppWidget is called, so the widget keeps whatever it showed before.
        if(pnrArrayList.size()==0)
        {
        return;
        }
        final Pnr pnr=pnrArrayList.get(0);
        // Every key read below must be present. A missing key throws JSONException, which onUpdate
        // catches, and this widget is left unchanged.
        final JSONObject pnrJson=new JSONObject(pnr.getResponse());

        views.setTextViewText(R.id.txt_trname,pnrJson.getString("trainno")+" "+pnrJson.getString("trainname"));
        views.setTextViewText(R.id.txt_from,pnrJson.getString("fromname"));
        views.setTextViewText(R.id.txt_to, pnrJson.getString("toname"));
        DateFormat shortDate = new SimpleDateFormat("dd,MMM");
        // Parses a day, full English month name and year, as the server sends them, and shows it
        // again as day and short month in the device's language, such as "05,Mar".
        Date journeyDate = new SimpleDateFormat("dd MMMMM, yyyy", Locale.ENGLISH).parse(pnrJson.getString("dateofjourney"));
        views.setTextViewText(R.id.txt_date, shortDate.format(journeyDate));
        views.setTextViewText(R.id.txt_class, getClass(pnrJson.getString("classname")));
        views.setTextViewText(R.id.txt_time,pnrJson.getString("departure"));
        views.setTextViewText(R.id.txt_pnr_no, "PNR "+pnrJson.getString("pnr"));
        views.setTextViewText(R.id.txt_fscode, pnrJson.getString("fromcode"));
        views.setTextViewText(R.id.txt_tscode, pnrJson.getString("tocode"));

        JSONArray statusArray= pnrJson.getJSONArray("status");
        PnrStat pnrStat;
        for(int l=0;l<statusArray.length();l++) {
            pnrStat = new PnrStat();
            JSONObject statusi=statusArray.getJSONObject(l);
            pnrStat.setCstatus(statusi.getString("cstatus"));
        }
        // Names the target activity explicitly and carries the PNR number as the "pnr" extra.
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("trainapp.example/andapp/pnr-status"),context,NavigationActivity.class);
        notificationIntent.putExtra("pnr",pnrJson.getString("pnr"));
        // Because the request code is 0 and FLAG_UPDATE_CURRENT is set, all widget instances share
        // one PendingIntent whose extras are replaced on each update.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.relativeLayout2, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {

            try {
                // A JSON or date-parsing failure is printed, and the loop moves on to the next
                // widget.
                updateAppWidget(context, appWidgetManager, appWidgetId);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}

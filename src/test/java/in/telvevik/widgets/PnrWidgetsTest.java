/*
 * Checks the two home-screen PNR widgets against PNRs saved through the app's own PNR screen.
 * savePnrs looks up two PNRs with the PnrStatusTest helpers, then Robolectric's
 * ShadowAppWidgetManager builds a widget whose inflated views are read. A tap's intent is taken
 * from the started-activity queue and given to a new NavigationActivity, whose ViewPager must land
 * on tab 3 showing that PNR. PnrStatusTest.resetFragments runs before and after each test and
 * between saving and checking.
 */
package in.telvevik.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import in.telvevik.AFragment.MainFragment;
import in.telvevik.AFragment.PnrStatusTest;
import in.telvevik.Activity.NavigationActivity;
import in.telvevik.NewPNRWidget;
import in.telvevik.R;
import in.telvevik.ServerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/** The PNR widgets: the newest saved PNR, and the list of saved PNRs; a tap opens the PNR tab and looks it up. */
public class PnrWidgetsTest extends ServerTest {

    @Before
    @After
    public void freshProcess() throws Exception {
        PnrStatusTest.resetFragments();
    }

    /** Looks up and saves two PNRs through the PNR screen, as a user does. */
    private static void savePnrs() throws Exception {
        NavigationActivity nav = PnrStatusTest.openPnrTab();
        // What lookUp returns is dismissed before the next lookup starts.
        PnrStatusTest.lookUp(nav, "4521378960").dismiss();
        PnrStatusTest.lookUp(nav, "8301274456").dismiss();
        // Idling the main looper lets work posted by the lookups run before the reset.
        shadowOf(Looper.getMainLooper()).idle();
        PnrStatusTest.resetFragments();
    }

    /** Starts NavigationActivity with the intent a tap sent, and returns the tab it shows. */
    private static int tabOpenedBy(Intent tap) {
        // setup() takes the activity through creation to resume; the idle that follows lets the
        // tap's tab choice take effect before getCurrentItem is read.
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The shown tab is read from the ViewPager inside the MainFragment held in
        // frame_container.
        MainFragment main = (MainFragment) nav.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return ((ViewPager) main.getView().findViewById(R.id.viewpager)).getCurrentItem();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void theNewestPnrShowsOnTheWidgetAndATapOpensThePnrTab() throws Exception {
        savePnrs();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidgets makes one NewPNRWidget with widget_layout and returns its id; getViewFor
        // gives that widget's inflated view.
        int id = widgets.createWidgets(NewPNRWidget.class, R.layout.widget_layout, 1)[0];
        View widget = widgets.getViewFor(id);
        // 12627 runs in five days, later than 12951's journey in two.
        assertEquals("PNR 8301274456", text(widget, R.id.txt_pnr_no));
        // The train text must begin with the number followed by a space.
        assertTrue(text(widget, R.id.txt_trname).startsWith("12627 "));
        assertEquals("SBC", text(widget, R.id.txt_fscode));
        assertEquals("SL", text(widget, R.id.txt_class));

        // Clicking relativeLayout2 fires the widget's click intent; Robolectric records the
        // activity it starts for getNextStartedActivity.
        widget.findViewById(R.id.relativeLayout2).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals("8301274456", tap.getStringExtra("pnr"));
        // The tap must open tab 3, and the PNR screen must show the number as "PNR #" followed by
        // the digits.
        assertEquals(3, tabOpenedBy(tap));
        assertEquals("PNR #8301274456", PnrStatusTest.shownPnr());
    }

    @Test
    @Config(qualifiers = "fr")
    public void theWidgetShowsTheNewestPnrOnADeviceInAnotherLanguage() throws Exception {
        savePnrs();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidgets(NewPNRWidget.class, R.layout.widget_layout, 1)[0]);
        assertEquals("PNR 8301274456", text(widget, R.id.txt_pnr_no));
    }

    @Test
    public void theListWidgetListsSavedPnrsAndATapOpensThatOne() throws Exception {
        savePnrs();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidgets(WidgetProvider.class, R.layout.widget_list, 1)[0];
        ListView list = (ListView) widgets.getViewFor(id).findViewById(R.id.listView1);

        // The launcher's part: the rows come from WidgetService's factory.
        Intent service = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // onCreate then onDataSetChanged is the order in which a host prepares a
        // RemoteViewsFactory, and it comes before any row is asked for. The count of 2 matches the
        // two saved PNRs.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class, service)
                .create().get().onGetViewFactory(service);
        rows.onCreate();
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());
        // The adapter takes the launcher's place: it turns each factory row into a real view by
        // applying its RemoteViews into the list.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rows.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convert, ViewGroup parent) {
                RemoteViews row = rows.getViewAt(position);
                // As the launcher's adapter marks each row: an item of a collection.
                ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
                return row.apply(app, parent);
            }
        });
        // Measuring and laying out at 1000 by 2000 pixels makes the ListView create its child
        // views, so getChildAt(1) has a row to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View second = list.getChildAt(1);
        assertEquals("PNR 4521378960", text(second, R.id.widget_item_pnr));
        // substring(0, 11) keeps exactly "MMCT - NDLS" and ignores whatever follows it in the
        // route text.
        assertEquals("MMCT - NDLS", text(second, R.id.widget_item_route).substring(0, 11));

        // The click goes through the list's item-click path at position 1; the intent it starts
        // must name NavigationActivity and carry that row's PNR.
        list.performItemClick(second, 1, 1);
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("4521378960", tap.getStringExtra("pnr"));
        assertEquals(3, tabOpenedBy(tap));
        assertEquals("PNR #4521378960", PnrStatusTest.shownPnr());
    }
}

package in.telvevik.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import in.telvevik.R;
import in.telvevik.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppStartTest extends ServerTest {

    @Test
    public void splashHandsOverToTheHomeGridOfFourteenTiles() throws Exception {
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());

        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        RecyclerView grid = (RecyclerView) nav.findViewById(R.id.listview_homeBoard);
        assertEquals(14, grid.getAdapter().getItemCount());
    }
}

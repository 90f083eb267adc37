/*
 * Checks three SQLite helpers opened on the Robolectric application: station lookup by name or
 * code prefix, the saved PNR list's single row per number and its ordering, and train search by
 * the words of a name. Each helper is opened before use, and the expected rows come from the
 * helpers' own data.
 */
package in.telvevik.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import in.telvevik.POJOS.Pnr;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelpersTest {

    @Test
    public void stationsAreFoundByNamePrefixOrCodePrefix() {
        StationsHelper helper = new StationsHelper(RuntimeEnvironment.getApplication()).open();

        // Lowercase "bhop" matches "Bhopal Junction", so the name match ignores case; "ND" then
        // matches only NDLS by its code.
        ArrayList<String> byName = helper.getStationsListS("bhop");
        assertEquals(1, byName.size());
        assertEquals("Bhopal Junction - BPL", byName.get(0));

        ArrayList<String> byCode = helper.getStationsListS("ND");
        assertEquals(1, byCode.size());
        assertEquals("New Delhi - NDLS", byCode.get(0));
        assertEquals("Surat - ST", helper.getStation("ST"));
        // A prefix that matches nothing gives an empty list.
        assertTrue(helper.getStationsListS("zz").isEmpty());
    }

    @Test
    public void aPnrSavedTwiceKeepsOneRowAndNewestJourneyComesFirst() {
        PnrHelper helper = new PnrHelper(RuntimeEnvironment.getApplication()).open();

        // Saving the same number again replaces its response and keeps one row; the list is
        // ordered by journey date, latest first, so 20 Mar comes before 10 Jan.
        helper.updatePnr("4512345678", "10 Jan, 2027", "{\"v\":1}");
        helper.updatePnr("4598765432", "20 Mar, 2027", "{\"v\":1}");
        helper.updatePnr("4512345678", "10 Jan, 2027", "{\"v\":2}");

        ArrayList<Pnr> list = helper.getPnrList();
        assertEquals(2, list.size());
        assertEquals("4598765432", list.get(0).getPnr());
        assertEquals("4512345678", list.get(1).getPnr());
        assertEquals("{\"v\":2}", list.get(1).getResponse());

        // The journey date comes from the server with an English month, also on a Hindi device.
        Locale.setDefault(new Locale("hi", "IN"));
        // 05 Feb falls between 20 Mar and 10 Jan, so it lands at index 1 only if the English month
        // still parses under the Hindi default locale.
        helper.updatePnr("4511111111", "05 Feb, 2027", "{\"v\":1}");
        assertEquals("4511111111", helper.getPnrList().get(1).getPnr());
    }

    @Test
    public void trainsAreFoundByTheWordsOfTheirNameAlsoWithATrailingSpace() {
        // The trailing space must not stop the match; two trains carry the word.
        Cursor cursor = new TrainsHelper(RuntimeEnvironment.getApplication()).open().getTrainsList("Karnataka ");
        assertEquals(2, cursor.getCount());
        cursor.close();
    }
}

/*
 * Checks storage and parsing without a network. Mod lists built by
 * CheckConnectionActivity.JsonToModel and download records are saved, then read back through a
 * fresh dataAndPreferences on the same application, and the premium flag is checked before and
 * after a reward date is saved. The mod helper builds one entry in the server's JSON shape, with
 * the category under "kategori".
 */
package com.melrenia.bestmodforbussid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataAndPreferencesTest {

    private static String mod(String title, String createdOn) {
        return "{\"name\":\"" + title + ".bussid\",\"title\":\"" + title + "\",\"url\":\"u\",\"kategori\":\"car\","
                + "\"size\":\"1 MB\",\"created_on\":\"" + createdOn + "\",\"livery\":[],\"img_url\":[\"i\"]}";
    }

    @Test
    public void savesAndLoadsModsAndDownloads() {
        dataAndPreferences data = new dataAndPreferences(RuntimeEnvironment.getApplication());
        // The parser is called on a new activity object that is never started.
        ArrayList<modModel> mods = new CheckConnectionActivity().JsonToModel("{\"mod\":[" + mod("Bus", "01/02/2023") + "]}");
        data.saveModModels(mods);
        ArrayList<singleDownloadNew> downloads = new ArrayList<>();
        downloads.add(new singleDownloadNew(7, "Bus.bussid"));
        data.saveDownloadData(downloads);

        // A second instance proves the data is read back from storage, not from the first object's
        // fields.
        dataAndPreferences reloaded = new dataAndPreferences(RuntimeEnvironment.getApplication());
        assertEquals("Bus", reloaded.loadModModels().get(0).title);
        assertEquals(mods.get(0).created_on, reloaded.loadModModels().get(0).created_on);
        assertEquals(7, reloaded.loadDownloadData().get(0).downloadId);
    }

    @Test
    public void jsonToModelKeepsModsBeforeABadEntryAndModsWithBadDates() {
        CheckConnectionActivity parser = new CheckConnectionActivity();
        // The third entry lacks name and the other fields, so parsing stops there: C is dropped,
        // while A is kept with its bad date and B is kept whole.
        ArrayList<modModel> mods = parser.JsonToModel("{\"mod\":[" + mod("A", "not a date") + "," + mod("B", "02/03/2023")
                + ",{\"title\":\"no name\"}," + mod("C", "04/05/2023") + "]}");
        assertEquals(2, mods.size());
        assertEquals("A", mods.get(0).title);
        assertNull(mods.get(0).created_on);
        assertEquals("B", mods.get(1).title);
        // Text that is not JSON gives an empty list rather than an exception.
        assertTrue(parser.JsonToModel("<html>not json</html>").isEmpty());
    }

    @Test
    public void premiumOnlyAfterARewardIsSaved() {
        dataAndPreferences data = new dataAndPreferences(RuntimeEnvironment.getApplication());
        assertFalse(data.checkPremium());
        data.saveRewardedDate();
        assertTrue(data.checkPremium());
    }
}

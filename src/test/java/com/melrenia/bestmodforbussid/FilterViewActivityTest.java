/*
 * Checks the screen that lists mods by filter. The mod list is saved first, and the screen is
 * opened with a "filter" extra: null for every mod, or a category name. The adapter's objects list
 * is checked for its mods and native ads, then taps and menu items are checked for the screens
 * they start.
 */
package com.melrenia.bestmodforbussid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterViewActivityTest {

    /**
     * Idling the main looper after setup lets work posted during creation reach the adapter before
     * the test reads it.
     */
    private static ActivityController<FilterViewActivity> open(String filter) {
        ActivityController<FilterViewActivity> controller = Robolectric.buildActivity(
                FilterViewActivity.class, new Intent().putExtra("filter", filter)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void listsEveryModWithAnAdAfterEachSixAndOpensScreens() throws Exception {
        ArrayList<modModel> mods = ModListServer.saveModList();
        FilterViewActivity activity = open(null).get();
        ShadowActivity shadow = shadowOf(activity);
        List<Object> items = activity.modAdapterBig.objects;

        // Twelve mods and two of the four ads: after the sixth mod and after the twelfth.
        assertEquals(14, items.size());
        // Index 6 follows mods 0 to 5 and index 13 follows mods 6 to 11, which sit at indices 7 to
        // 12, so mod 6 is at index 7.
        assertTrue(items.get(6) instanceof NativeAd);
        assertTrue(items.get(13) instanceof NativeAd);
        assertEquals(mods.get(6).title, ((modModel) items.get(7)).title);
        GridLayoutManager grid = (GridLayoutManager) ((RecyclerView) activity.findViewById(R.id.recyclerview)).getLayoutManager();
        // An ad spans both columns of the two-column grid, while a mod takes one.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(6));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(7));

        RecyclerView recyclerView = activity.findViewById(R.id.recyclerview);
        // Child 2 is the third mod and comes before any ad, so it stands for mods.get(2).
        recyclerView.getChildAt(2).performClick();
        Intent details = shadow.getNextStartedActivity();
        assertEquals(ModDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(mods.get(2).title, new Gson().fromJson(details.getStringExtra("jsonModModel"), modModel.class).title);

        shadow.clickMenuItem(R.id.downloadListButton);
        assertEquals(DownloadActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Up goes to the parent that the manifest names; Android itself carries it out.
        assertEquals(NewHomeActivity.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void shortCategoryKeepsItsModsWithoutAdsAndKeepsItsFilterWhenRecreated() throws Exception {
        // stubs/modlist.json holds five car mods, fewer than six, so no ad is placed among them.
        ModListServer.saveModList();
        ActivityController<FilterViewActivity> controller = open("car");
        assertEquals(5, controller.get().modAdapterBig.getItemCount());

        // The rebuilt screen must still hold only the five car mods, so the filter outlives
        // recreation.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> items = controller.get().modAdapterBig.objects;
        assertEquals(5, items.size());
        for (Object item : items) {
            assertEquals("car", ((modModel) item).category);
        }
    }
}

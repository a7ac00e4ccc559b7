/*
 * Checks under Robolectric that the home screen fills a banner pager and five category lists from
 * the saved mod list, shows the native ad, and opens the filter, details and download screens on
 * click. The test builds the activity, drains the main looper, then reads the lists before
 * clicking anything.
 */
package com.melrenia.bestmodforbussid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewHomeActivityTest {

    @Test
    public void showsBannerGridsAndAdAndOpensEachScreen() throws Exception {
        ModListServer.saveModList();
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // The ad classes post their callbacks to the main looper, so idling runs them before the
        // ad visibility check.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(home);

        // Five banners, the last being "Scooter 150", which also heads the motorcycle list.
        assertEquals(5, home.bannerAdapter.getCount());
        assertEquals("Scooter 150", home.bannerAdapter.modModels.get(4).title);
        assertEquals(List.of("City Hatchback", "Sedan Classic", "Pickup 4x4", "Taxi Van"), AppLauncher.titles(home.carRecycleView));
        assertEquals(List.of("Tanker Truck", "Box Truck"), AppLauncher.titles(home.truckRecycleview));
        assertEquals(List.of("Jetbus SHD", "Double Decker", "Minibus Elf"), AppLauncher.titles(home.bussRecycleview));
        assertEquals(List.of("Scooter 150"), AppLauncher.titles(home.motorcycleRecycleview));
        assertEquals(List.of("Fire Engine"), AppLauncher.titles(home.specialRecycleview));
        assertEquals(View.VISIBLE, home.findViewById(R.id.native_ad_layout).getVisibility());

        home.findViewById(R.id.buttonMoreBuss).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // the intent it just started.
        Intent filter = shadow.getNextStartedActivity();
        assertEquals(FilterViewActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals("buss", filter.getStringExtra("filter"));
        home.findViewById(R.id.specialModAll).performClick();
        assertEquals("special", shadow.getNextStartedActivity().getStringExtra("filter"));

        // Child 1 is the second row, so it must decode to the second car title.
        home.carRecycleView.getChildAt(1).performClick();
        Intent details = shadow.getNextStartedActivity();
        assertEquals(ModDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Details receive the whole mod as Gson JSON under "jsonModModel".
        assertEquals("Sedan Classic", new Gson().fromJson(details.getStringExtra("jsonModModel"), modModel.class).title);
        // The first banner page opens the first car, "City Hatchback".
        home.viewPager.getChildAt(0).performClick();
        assertEquals("City Hatchback", new Gson().fromJson(shadow.getNextStartedActivity().getStringExtra("jsonModModel"), modModel.class).title);

        shadow.clickMenuItem(R.id.downloadListButton);
        assertEquals(DownloadActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}

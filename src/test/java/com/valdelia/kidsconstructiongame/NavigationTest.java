/*
 * Robolectric tests of the back key, the rate dialog and the ad views on MainActivity. State is
 * seeded in the SCORE preferences before start: PLAY_COUNT for a second launch, BUY for the
 * ad-free path. Screens are checked through screenState and view visibility.
 */
package com.valdelia.kidsconstructiongame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends ActivityTest {
    /** A second launch with the device offline, so no exit promo stands in front of the rate dialog. */
    void startSecondLaunchOffline() throws Exception {
        // commit writes synchronously, so the count is stored before the activity starts.
        prefs("SCORE").edit().putInt("PLAY_COUNT", 1).commit();
        // No active network means the device is offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
    }

    @Test
    public void backFromAGameScreenReturnsToTheTitleBehindTheInterstitial() throws Exception {
        start();
        tap(activity.quizButton);
        back();
        // Back from a game first enters state 3 and reaches the title only after adDelayMs.
        assertEquals(3, activity.screenState);
        idle(activity.adDelayMs);
        assertEquals(0, activity.screenState);
        assertTrue(activity.memoryButton.isShown());
    }

    @Test
    public void backOnTheTitleAfterTheSecondLaunchOpensTheRateDialogOnce() throws Exception {
        startSecondLaunchOffline();
        back();
        assertTrue(activity.rateDialog.isShowing());
        activity.rateDialog.dismiss();
        // The second back, with the dialog already shown once, finishes the activity instead.
        back();
        assertFalse(activity.rateDialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogAnswers() throws Exception {
        startSecondLaunchOffline();
        back();
        // The dialog's views are looked up by fixed numeric ids.
        View yes = activity.rateDialog.findViewById(608);
        tap(yes);
        // Confirming before any choice keeps the dialog open and stores no RATE_TYPE.
        assertTrue(activity.rateDialog.isShowing());
        assertFalse(prefs("SCORE").contains("RATE_TYPE"));

        tap(activity.rateDialog.findViewById(609));
        assertEquals(0, prefs("SCORE").getInt("RATE_TYPE", -1));
        tap(activity.rateDialog.findViewById(610));
        assertEquals(1, prefs("SCORE").getInt("RATE_TYPE", -1));

        // Confirming after the choice on view 604 stores type 2, shows the thanks toast and starts
        // no activity. After the choice on view 606, it opens the marketPrefix link for the app's
        // package.
        tap(activity.rateDialog.findViewById(604));
        tap(yes);
        assertEquals(2, prefs("SCORE").getInt("RATE_TYPE", -1));
        TextView thanks = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(activity.getString(R.string.successful), thanks.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(activity.rateDialog.findViewById(606));
        tap(yes);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(BannerController.marketPrefix + "com.valdelia.kidsconstructiongame", store.getDataString());
    }

    @Test
    public void adsShowTheBannerAndTheRemoveAdsButton() throws Exception {
        start();
        assertTrue(activity.bannerAdView.isShown());
        assertNotNull(activity.topAdView);
        tap(activity.quizButton);
        assertTrue(activity.removeAdsButton.isShown());
    }

    @Test
    public void boughtHidesTheAdsAndBackGoesStraightToTheTitle() throws Exception {
        prefs("SCORE").edit().putInt("BUY", 1).commit();
        start();
        // With BUY set, no banner or top ad view is created, and back from a game goes to the
        // title with no interstitial state.
        assertNull(activity.bannerAdView);
        assertEquals(View.GONE, activity.removeAdsButton.getVisibility());
        assertNull(activity.topAdView);
        tap(activity.quizButton);
        back();
        assertEquals(0, activity.screenState);
    }
}

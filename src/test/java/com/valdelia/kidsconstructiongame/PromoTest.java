/*
 * Checks the exit dialog and the banner config behind it. openExitDialog launches the activity,
 * waits for the dialog, presses back and returns the view with id 101, and the click tests then
 * read the CHOICE preferences and the next started intent. The last test calls
 * BannerController.loadConfig three times: as started, then through a local PromoServer's tunnel,
 * then after that server stops, checking that the static fields follow the server and keep their
 * values once it is gone.
 */
package com.valdelia.kidsconstructiongame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import promo.PromoServer;

public class PromoTest extends ActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    ImageView openExitDialog() throws Exception {
        start();
        await(() -> activity.exitDialog != null);
        back();
        assertTrue(activity.exitDialog.isShowing());
        // Views 101 to 103 must each already hold a drawable.
        for (int id = 101; id <= 103; id++) {
            assertNotNull(((ImageView) activity.exitDialog.findViewById(id)).getDrawable());
        }
        return activity.exitDialog.findViewById(101);
    }

    @Test
    public void exitButtonRecordsTheRefusalAndFinishes() throws Exception {
        openExitDialog().performClick();
        assertEquals(1, prefs("CHOICE").getInt("NO_COUNT", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openButtonRecordsTheChoiceAndOpensTheTargetLink() throws Exception {
        openExitDialog();
        activity.exitDialog.findViewById(102).performClick();
        assertEquals(1, prefs("CHOICE").getInt("CHOICE_TYPE", 0));
        assertTrue(activity.isFinishing());
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=com.example.promo", open.getDataString());
    }

    @Test
    public void aNewVersionClearsTheStoredChoices() throws Exception {
        // These old values are a choice of 1, one refusal, and SCORE CODE 1, below the 2 that
        // loading reaches.
        prefs("CHOICE").edit().putInt("CHOICE_TYPE", 1).putInt("NO_COUNT", 1).commit();
        prefs("SCORE").edit().putInt("CODE", 1).commit();
        start();
        await(() -> prefs("SCORE").getInt("CODE", 0) == 2);
        // The -1 default makes this fail if the key is missing rather than reset to 0.
        assertEquals(0, prefs("CHOICE").getInt("CHOICE_TYPE", -1));
        assertEquals(0, prefs("CHOICE").getInt("NO_COUNT", -1));
        assertNotNull(activity.exitDialog);
    }

    @Test
    public void loadConfigReadsBothFormsAndKeepsTheDataWhenTheServerIsUnreachable() throws Exception {
        start();
        BannerController banner = new BannerController(activity);
        banner.loadConfig();
        assertEquals(2, BannerController.latestVersion);
        assertEquals("promo", BannerController.themeName);
        assertEquals("market://details?id=com.example.promo", BannerController.targetUrl);

        File config = new File(folder.getRoot(), "android/endDialog/kidsconstructiongame_EN.txt");
        config.getParentFile().mkdirs();
        // The file has two lines: version 7 and theme name other, from which the target becomes
        // marketPrefix plus other.
        Files.writeString(config.toPath(), "7\nother\n");
        HttpServer other = PromoServer.start(folder.getRoot());
        // The proxy port goes to the tunnel, which joins each CONNECT to the local server whatever
        // host it names.
        System.setProperty("https.proxyPort", String.valueOf(PromoServer.tunnel(other)));
        banner.loadConfig();
        assertEquals(7, BannerController.latestVersion);
        assertEquals("other", BannerController.themeName);
        assertEquals(BannerController.marketPrefix + "other", BannerController.targetUrl);

        // With the server stopped nothing can be fetched, and all three values must stay those of
        // the second load.
        other.stop(0);
        banner.loadConfig();
        assertEquals(7, BannerController.latestVersion);
        assertEquals("other", BannerController.themeName);
        assertEquals(BannerController.marketPrefix + "other", BannerController.targetUrl);
    }
}

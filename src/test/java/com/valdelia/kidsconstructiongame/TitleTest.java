/*
 * Covers the title screen after launch. The six menu buttons show with the header gone, the launch
 * is counted once in SCORE PLAY_COUNT, and the menu music plays. The MUTE flag in SCORE is read at
 * start, toggled by the mute icon and saved as 1 or 0. The last two tests tap the vehicle and hint
 * buttons, expecting the slide animation with the truck and digger sounds, and silence from both
 * when MUTE is stored as 1.
 */
package com.valdelia.kidsconstructiongame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

public class TitleTest extends ActivityTest {
    @Test
    public void startShowsTheTitleMenuAndCountsTheLaunch() throws Exception {
        start();
        for (ImageView button : new ImageView[] {activity.buildingsButton, activity.vehiclesButton,
                activity.toolsButton, activity.memoryButton, activity.quizButton, activity.drawButton}) {
            assertTrue(button.isShown());
        }
        assertEquals(View.GONE, activity.headerLayout.getVisibility());
        // A fresh start counts exactly one launch.
        assertEquals(1, prefs("SCORE").getInt("PLAY_COUNT", 0));
        assertTrue(activity.menuMusic.isPlaying());
    }

    @Test
    public void savedMuteStartsMuted() throws Exception {
        prefs("SCORE").edit().putInt("MUTE", 1).commit();
        start();
        assertTrue(GameState.muted);
        assertFalse(activity.menuMusic.isPlaying());
    }

    @Test
    public void muteButtonTogglesSoundSavesItAndPausesTheMusic() throws Exception {
        start();
        tap(activity.muteIcon);
        assertTrue(GameState.muted);
        assertEquals(1, prefs("SCORE").getInt("MUTE", 0));
        assertFalse(activity.menuMusic.isPlaying());
        tap(activity.muteIcon);
        // The default of 1 makes this fail unless a 0 was written.
        assertEquals(0, prefs("SCORE").getInt("MUTE", 1));
        assertTrue(activity.menuMusic.isPlaying());
    }

    @Test
    public void vehicleSlidesAndPlaysAndDiggerHintPlays() throws Exception {
        start();
        tap(activity.vehicleImage);
        // The tap sets the rightward slide as the vehicle's animation.
        assertEquals(activity.toRightAnim, activity.vehicleImage.getAnimation());
        assertTrue(played(GameState.effectPool, R.raw._dumptruck));
        tap(activity.hintButton);
        assertTrue(played(GameState.effectPool, R.raw._excavator));
    }

    @Test
    public void mutedTitleExtrasStaySilent() throws Exception {
        prefs("SCORE").edit().putInt("MUTE", 1).commit();
        start();
        tap(activity.vehicleImage);
        tap(activity.hintButton);
        assertFalse(played(GameState.effectPool, R.raw._dumptruck));
        assertFalse(played(GameState.effectPool, R.raw._excavator));
    }
}

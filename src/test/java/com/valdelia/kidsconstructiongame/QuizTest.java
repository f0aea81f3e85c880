/*
 * Plays one quiz round on the activity. Four different pictures appear, and a tap before the
 * answer's name is announced leaves its mark hidden. Once the title shows the name, a wrong pick
 * gets a reddish mark and a refusal sound, and a right pick gets a greenish mark and praise, after
 * which every mark is hidden again.
 */
package com.valdelia.kidsconstructiongame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import java.util.Arrays;

public class QuizTest extends ActivityTest {
    @Test
    public void roundWaitsForTheNameThenMarksWrongAndRightPicks() throws Exception {
        start();
        tap(activity.quizButton);
        ImageView[] images = {activity.quizImageOne, activity.quizImageTwo, activity.quizImageThree,
                activity.quizImageFour};
        ImageView[] marks = {activity.quizHintOne, activity.quizHintTwo, activity.quizHintThree,
                activity.quizHintFour};
        int[] shown = {GameState.quizIndexOne, GameState.quizIndexTwo, GameState.quizIndexThree, GameState.quizIndexFour};
        // Four distinct indexes means no picture is repeated.
        assertEquals(4, Arrays.stream(shown).distinct().count());

        tap(images[0]);
        assertEquals(View.INVISIBLE, marks[0].getVisibility());
        idle(GameState.loadDelay + GameState.shortDelay);
        assertEquals(GameState.quizSounds.get(GameState.answerIndex).name, activity.titleText.getText().toString());

        int right = Arrays.asList(GameState.quizIndexOne, GameState.quizIndexTwo, GameState.quizIndexThree,
                GameState.quizIndexFour).indexOf(GameState.answerIndex);
        // This is the slot after the right one, wrapping, so right 3 gives wrong 0.
        int wrong = (right + 1) % 4;
        tap(images[wrong]);
        // Red above green is the test of a cross, so the exact colour can vary.
        int cross = colorOf(marks[wrong]);
        assertTrue(Color.red(cross) > Color.green(cross));
        assertTrue(played(GameState.effectPool, R.raw._no_short) || played(GameState.effectPool, R.raw._no_2)
                || played(GameState.effectPool, R.raw._no_3));
        // After twice the load delay the wrong mark still shows, so the round goes on.
        idle(2 * GameState.loadDelay);
        assertEquals(View.VISIBLE, marks[wrong].getVisibility());

        tap(images[right]);
        int tick = colorOf(marks[right]);
        assertTrue(Color.green(tick) > Color.red(tick));
        assertTrue(played(GameState.effectPool, R.raw._great) || played(GameState.effectPool, R.raw._welldone)
                || played(GameState.effectPool, R.raw._greatjob));
        idle(GameState.loadDelay);
        for (ImageView mark : marks) {
            assertEquals(View.INVISIBLE, mark.getVisibility());
        }
    }
}

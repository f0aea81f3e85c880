/*
 * Robolectric tests of the memory game opened from the title's memory button. The helpers reach
 * the MemoryGame through a card's touch listener and flatten its cards grid row by row. Cards are
 * turned by tapping their image views, with 600 ms of looper time after each tap. clearBoard
 * relies on every cardId appearing exactly twice. The level test checks this for all 16 levels,
 * together with grid size, theme rotation and card back per level.
 */
package com.valdelia.kidsconstructiongame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryGameTest extends ActivityTest {
    /** The game behind the board, as the cards' touch handler holds it. */
    MemoryGame game() {
        // The board's first child is a row group whose first child is a card view.
        View card = ((ViewGroup) activity.gridLayout.getChildAt(0)).getChildAt(0);
        // The listener is an inner class of MemoryGame, so its enclosing-instance field this$0 is
        // the game.
        return ReflectionHelpers.getField(shadowOf(card).getOnTouchListener(), "this$0");
    }

    static List<MemoryGame.Card> cards(MemoryGame game) {
        List<MemoryGame.Card> all = new ArrayList<>();
        for (MemoryGame.Card[] row : game.cards) {
            for (MemoryGame.Card card : row) {
                all.add(card);
            }
        }
        return all;
    }

    static void turnPair(MemoryGame.Card first, MemoryGame.Card second) {
        tap(first.imageView);
        idle(600);
        tap(second.imageView);
        idle(600);
    }

    static void clearBoard(MemoryGame game) {
        Map<Integer, MemoryGame.Card> open = new HashMap<>();
        for (MemoryGame.Card card : cards(game)) {
            // A card is turned with the earlier unmatched card of the same id; for example, ids 3,
            // 5, 3, 5 turn cards 0 and 2, then 1 and 3.
            MemoryGame.Card twin = open.remove(card.cardId);
            if (twin == null) {
                open.put(card.cardId, card);
            } else {
                turnPair(twin, card);
            }
        }
    }

    @Test
    public void levelOneMatchesPairsTurnsWrongOnesBackAndAdvances() throws Exception {
        start();
        tap(activity.memoryButton);
        assertEquals(1, GameState.level);
        assertEquals(4, activity.gridLayout.getChildCount());
        MemoryGame game = game();
        List<MemoryGame.Card> cards = cards(game);
        MemoryGame.Card first = cards.get(0);
        MemoryGame.Card twin = null, other = null;
        // Level 1 has two ids on four cards, so among the other three exactly one is first's twin,
        // and the last non-match found becomes other.
        for (MemoryGame.Card card : cards.subList(1, 4)) {
            if (card.cardId == first.cardId) {
                twin = card;
            } else {
                other = card;
            }
        }
        turnPair(first, other);
        assertTrue(played(GameState.effectPool, R.raw._memory_flip));
        assertTrue(first.isFlipped && other.isFlipped);
        // A wrong pair stays face up, then is turned back once 2000 ms more have passed.
        idle(2000);
        assertFalse(first.isFlipped || other.isFlipped);

        turnPair(first, twin);
        assertTrue(first.isFlipped && twin.isFlipped);
        assertTrue(played(GameState.effectPool, R.raw._memory_correct));
        clearBoard(game);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(played(GameState.effectPool, R.raw._memory_success));
        // After levelDelay the success dialog closes and level 2 starts with new, face-down Card
        // objects.
        idle(game.levelDelay);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, GameState.level);
        assertNotSame(first, cards(game).get(0));
        assertFalse(cards(game).get(0).isFlipped);
    }

    @Test
    public void clearingTheFinalLevelReturnsToTheTitle() throws Exception {
        start();
        tap(activity.memoryButton);
        // Setting level to finalLevel before clearing makes this board the last one, so the game
        // returns to the title.
        GameState.level = GameState.finalLevel;
        clearBoard(game());
        idle(3000);
        assertEquals(0, activity.screenState);
        assertTrue(activity.memoryButton.isShown());
    }

    @Test
    public void levelsStepThroughTheGridsRotateThemesAndPlaceEachIdTwice() throws Exception {
        start();
        tap(activity.memoryButton);
        MemoryGame game = game();
        // Grid per block of four levels; for example, level 6 gives index (6-1)/4 = 1, so 2
        // columns and 3 rows.
        int[] columns = {2, 2, 3, 4};
        int[] rows = {2, 3, 4, 4};
        int[] cardBacks = {2131230939, 2131230938, 2131230940};
        List<List<SoundItem>> themes = List.of(GameState.buildingSounds, GameState.vehicleSounds, GameState.toolSounds);
        for (int level = 1; level <= 16; level++) {
            if (level > 1) {
                int theme = GameState.themeIndex;
                game.nextLevel();
                // Each nextLevel advances the theme by one, wrapping after three.
                assertEquals((theme + 1) % 3, GameState.themeIndex);
            }
            assertEquals(level, GameState.level);
            assertEquals(columns[(level - 1) / 4], GameState.columns);
            assertEquals(rows[(level - 1) / 4], GameState.rows);
            assertEquals(cardBacks[GameState.themeIndex], GameState.cardBackResId);
            // currentSounds must be the theme's list itself, compared by identity.
            assertTrue(themes.get(GameState.themeIndex) == GameState.currentSounds);
            Map<Integer, Integer> placed = new HashMap<>();
            for (MemoryGame.Card card : cards(game)) {
                placed.merge(card.cardId, 1, Integer::sum);
            }
            // A 3 by 4 grid, for example, must hold six ids, each on exactly two cards, all drawn
            // from selectedIds.
            assertEquals(GameState.columns * GameState.rows / 2, placed.size());
            for (int count : placed.values()) {
                assertEquals(2, count);
            }
            assertTrue(GameState.selectedIds.containsAll(placed.keySet()));
        }
    }
}

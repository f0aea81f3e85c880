/*
 * Holds the game's shared state as static fields, so no instance is created and every class reads
 * and writes the same values directly. MemoryGame drives most of it: each level it sets level,
 * rows, columns, themeIndex, currentSounds, cardBackResId, highlightColor and selectedIds, then
 * reads boardSize and the effect sound ids during play. SoundItem loads clips into the category
 * pools and is appended to the category lists. ImageGridAdapter reads screenWidth and
 * cardImageIds. The pools, the sound lists and selectedIds start as null, so they must be assigned
 * before SoundItem or MemoryGame.nextLevel uses them.
 */
package com.valdelia.kidsconstructiongame;

import android.graphics.Typeface;
import android.media.SoundPool;

import java.util.ArrayList;

public class GameState {
    public static int screenHeight;
    /**
     * Read by ImageGridAdapter to size each grid cell as half of this width.
     */
    public static int screenWidth;
    public static int hudHeight;
    public static int gridGap;
    public static double density;
    public static Typeface typeface;
    public static int soundVolume;
    public static int drawingWidth;
    public static int gapY;
    public static int rowGap;
    public static boolean quizTapsEnabled;

    /**
     * Filled by SoundItem.addToCategory for categories 1, 2 and 3 in that order of lists.
     */
    public static ArrayList<SoundItem> buildingSounds;
    public static ArrayList<SoundItem> vehicleSounds;
    public static ArrayList<SoundItem> toolSounds;
    /**
     * Holds a reference to one of the three category lists, chosen by themeIndex in nextLevel, so
     * it is an alias rather than a separate list.
     */
    public static ArrayList<SoundItem> currentSounds;

    /**
     * SoundItem loads each category's clips into its matching pool; effectPool plays the flip,
     * match and win sounds in MemoryGame.
     */
    public static SoundPool buildingPool;
    public static SoundPool vehiclePool;
    public static SoundPool toolPool;
    public static SoundPool itemPool;
    public static SoundPool effectPool;

    public static int bgColor;
    public static int answerIndex;
    public static int quizIndexFour;
    public static int levelsBeforeRotating;
    public static int gap;
    public static int tick;
    /**
     * Sample ids passed to effectPool.play; they must come from that pool to play.
     */
    public static int extraSoundId, matchSoundId, flipSoundId, winSoundId;
    public static int mode;
    public static int backgroundFrameId;
    public static int pauseFlag;
    public static int pendingLevel;
    public static int count, reserved, maxScore, scoreCount, selectedTool, drawingHeight,
            timeLeft, moveCount, lastScore, quizIndexTwo, highScore,
            hintCount, lastStreamId, streak, bestStreak;
    /**
     * Stores a color resource id, not an ARGB value; Card.flip turns it into a color through
     * getResources().getColor.
     */
    public static int highlightColor;
    /**
     * Advanced modulo 3 before it is used in nextLevel, so starting from 0 the first level gets
     * theme 1, then 2, then 0.
     */
    public static int themeIndex;
    /**
     * level is incremented before the grid is chosen, so from 0 the first nextLevel call plays
     * level 1 on a 2x2 grid.
     */
    public static int level, columns, rows;
    /**
     * Divided by rows in buildBoard to get the tile size.
     */
    public static int boardSize;

    /**
     * Cleared and refilled by nextLevel with cardCount / 2 distinct ids; shuffleCards reads it by
     * pair number.
     */
    public static ArrayList<Integer> selectedIds;

    // card back drawable of the current theme
    public static int cardBackResId = 2131230939;
    /**
     * When level reaches this value, the finished level leads back to the title screen instead of
     * another level; nextLevel defines grids only up to level 16.
     */
    public static int finalLevel = 16;

    public static ArrayList<SoundItem> quizSounds;

    public static boolean muted;
    public static int quizIndexThree;
    public static int startLevel;
    public static int totalLevels;
    public static int frameCount;
    public static int rowCount;

    public static int loadDelay = 1000;
    public static int shortDelay = 500;

    public static ArrayList<TileDrawable> layerDrawables;

    public static int colorCount = 20;
    public static int columnCount;
    public static int quizIndexOne;
    public static int sampleCount;
    public static int spacing;
    public static int counter;
    public static int paintColor;
    public static boolean eraserSelected;
    public static float eraserRadius;
    public static float touchX;
    public static float touchY;
    public static int[] drawingPixels;
    public static int whichOneIsSound;
    public static int selectedCount;
    public static int score;
    public static int selectedSize;
    public static int toolbarSize;
    public static int pagerWidth, pagerHeight;
    public static double aspectRatio;
    public static int vehicleWidth, vehicleHeight, toolWidth, toolHeight;
    public static int mediumStroke, thinStroke, thickStroke;
    public static int randomChoice;
    public static int menuVehicleSound, truckSound, bulldozerSound, diggerSound, dumpTruckSound,
            excavatorSound;
    public static int greatSound, wellDoneSound, greatJobSound, noShortSound, noSound2, noSound3;
    public static int asphaltPaverItemSound, backhoeItemSound, bulldozerItemSound,
            concreteMixerItemSound, dumpTruckItemSound, excavatorItemSound, forkliftItemSound,
            trencherItemSound, drillItemSound, handsawItemSound, hammerItemSound, wrenchItemSound;
    /**
     * Eight entries; ImageGridAdapter shows one cell for each.
     */
    public static Integer[] cardImageIds = {
            R.drawable.bitmap1,
            R.drawable.bitmap2,
            R.drawable.bitmap3,
            R.drawable.bitmap4,
            R.drawable.bitmap5,
            R.drawable.bitmap6,
            R.drawable.bitmap7,
            R.drawable.bitmap8
    };
}

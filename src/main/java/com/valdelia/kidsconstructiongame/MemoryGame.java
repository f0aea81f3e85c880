/*
 * Runs a pair-matching card game on a GridLayout owned by MainActivity. nextLevel picks the grid
 * size and theme, draws the pair ids, then calls buildBoard to create the Card views and
 * shuffleCards to place each id on two cards. A touch listener on each card tracks at most two
 * face-up picks and clears inputEnabled while animations run. Runnables posted on one Handler
 * later hide a wrong pair, re-enable input, play sounds, show the level preview and move to the
 * next level. All of this state is shared on the thread that owns the Handler.
 */
package com.valdelia.kidsconstructiongame;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.Random;

public class MemoryGame {
    MainActivity activity;
    Card currentCard, firstCard, secondCard;
    Random random;
    /**
     * firstFlipState 0 means no card is waiting for its partner; matchCount counts pairs found in
     * the current level.
     */
    int firstFlipState = 0, secondFlipState = 0, matchCount = 0;
    int cardCount;
    Card[][] cards;
    /**
     * Cleared by each accepted tap and set again by enableInputRunnable or at once on a match, so
     * taps during a flip are ignored.
     */
    boolean inputEnabled = true;
    Handler handler = new Handler();
    /**
     * Delays in milliseconds for the Handler posts below.
     */
    long wrongDelay = 1500, flipDelay = 500, levelDelay = 3000, matchDelay = 250;
    Animation flipInAnim, flipOutAnim;
    BitmapFactory.Options decodeOptions;

    public MemoryGame(MainActivity activity) {
        this.activity = activity;
        random = new Random();
        flipInAnim = AnimationUtils.loadAnimation(activity, R.anim.to_middle);
        flipOutAnim = AnimationUtils.loadAnimation(activity, R.anim.from_middle);
    }

    /**
     * isFlipped true means the face image shows; cardId is the drawable Glide loads for that face.
     */
    public class Card {
        boolean isFlipped = false;
        RelativeLayout container;
        ImageView imageView;
        int cardId;

        /**
         * Draws whichever side isFlipped names, tinting the face with the theme highlight and the
         * back with a transparent background, then plays the second half of the flip animation.
         */
        public void flip() {
            if (isFlipped) {
                Glide.with(MemoryGame.this.activity).load(cardId).into(imageView);
                container.setBackgroundColor(MemoryGame.this.activity.getResources().getColor(GameState.highlightColor));
            } else {
                Glide.with(MemoryGame.this.activity).load(GameState.cardBackResId).into(imageView);
                container.setBackgroundColor(MemoryGame.this.activity.getResources().getColor(android.R.color.transparent));
            }
            container.clearAnimation();
            container.setAnimation(flipOutAnim);
            container.startAnimation(flipOutAnim);
        }

        /**
         * Used both to show and to hide a card: it starts the first half of the flip, and after
         * matchDelay (250 ms) flipRunnable toggles isFlipped and redraws the card mid-animation.
         */
        public void reveal() {
            container.clearAnimation();
            container.setAnimation(flipInAnim);
            container.startAnimation(flipInAnim);
            handler.postDelayed(flipRunnable, matchDelay);
        }

        final Runnable flipRunnable = new Runnable() {
            @Override
            public void run() {
                isFlipped = !isFlipped;
                flip();
            }
        };
    }

    /**
     * Turns a wrong pair back face-down, because reveal toggles isFlipped from true to false, then
     * unlocks input flipDelay later. Input stays locked for 1500 + 500 ms after the second pick.
     */
    final Runnable hideCardsRunnable = new Runnable() {
        @Override
        public void run() {
            firstCard.reveal();
            secondCard.reveal();
            firstFlipState = 0;
            secondFlipState = 0;
            handler.postDelayed(enableInputRunnable, flipDelay);
        }
    };
    final Runnable enableInputRunnable = new Runnable() {
        @Override
        public void run() {
            inputEnabled = true;
        }
    };
    /**
     * Posted flipDelay after the last pair; the preview stays up for levelDelay (3000 ms) before
     * nextLevelRunnable runs.
     */
    final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            GameState.effectPool.play(GameState.winSoundId, 1.0f, 1.0f, 0, 0, 1f);
            MemoryGame.this.activity.showPreviewDialog();
            handler.postDelayed(nextLevelRunnable, levelDelay);
        }
    };
    final Runnable nextLevelRunnable = new Runnable() {
        @Override
        public void run() {
            activity.dismissPreview();
            if (GameState.level == GameState.finalLevel) {
                MemoryGame.this.activity.showTitleScreen();
            } else {
                nextLevel();
            }
        }
    };
    final Runnable matchSoundRunnable = new Runnable() {
        @Override
        public void run() {
            GameState.effectPool.play(GameState.matchSoundId, 1.0f, 1.0f, 0, 0, 1f);
        }
    };

    /**
     * Precondition: nextLevel has already allocated cards as rows x columns. Example with
     * boardSize 960 and 4 rows: tileGap 240 / 48 = 5, tile 240 - 10 = 230, image 225.
     */
    public void buildBoard() {
        int tileGap = (GameState.boardSize / GameState.rows) / 48;
        int tileSize = ((GameState.boardSize / GameState.rows) - tileGap * 2);
        activity.gridLayout.removeAllViews();
        activity.gridLayout.setColumnCount(GameState.columns);
        activity.gridLayout.setRowCount(GameState.rows);

        for (int i = 0; i < GameState.rows; i++) {
            for (int j = 0; j < GameState.columns; j++) {
                cards[i][j] = new Card();
                cards[i][j].container = new RelativeLayout(activity);
                cards[i][j].imageView = new ImageView(activity);

                // addView creates GridLayout.LayoutParams for the container, so the cast below
                // needs the view added first; the same holds for the image in the RelativeLayout.
                activity.gridLayout.addView(cards[i][j].container);
                cards[i][j].container.addView(cards[i][j].imageView);

                GridLayout.LayoutParams params = (GridLayout.LayoutParams) cards[i][j].container.getLayoutParams();
                params.height = params.width = tileSize;
                params.setMargins(tileGap, tileGap, tileGap, tileGap);
                cards[i][j].container.setLayoutParams(params);

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) cards[i][j].imageView.getLayoutParams();
                params2.height = params2.width = tileSize - tileGap;
                params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                cards[i][j].imageView.setLayoutParams(params2);

                Glide.with(activity).load(GameState.cardBackResId).into(cards[i][j].imageView);
                 // Final copies let the listener find its own card.
                 final int rowIndex = i;
                final int columnIndex = j;
                cards[i][j].imageView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the finger lift acts; returning true keeps this view receiving the
                        // rest of the gesture.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            currentCard = cards[rowIndex][columnIndex];
                            // Tapping a card that is already face up does nothing and leaves the
                            // lock untouched.
                            if (currentCard.isFlipped) {
                                return false;
                            }
                            if (inputEnabled) {
                                inputEnabled = false;
                            } else {
                                return false;
                            }
                            if (firstFlipState == 0) {
                                GameState.effectPool.play(GameState.flipSoundId, 1.0f, 1.0f, 0, 0, 1f);
                                firstFlipState = 1;
                                firstCard = currentCard;
                                firstCard.reveal();
                                // After the first pick, input unlocks once the flip has had time
                                // to finish.
                                handler.postDelayed(enableInputRunnable, flipDelay);
                            } else {
                                GameState.effectPool.play(GameState.flipSoundId, 1.0f, 1.0f, 0, 0, 1f);
                                secondFlipState = 1;
                                secondCard = currentCard;
                                secondCard.reveal();
                                // On a mismatch the lock stays set until hideCardsRunnable and
                                // enableInputRunnable have run.
                                if (firstCard.cardId != secondCard.cardId) {
                                    Log.i("wrong guess", "wrong guess");
                                    handler.postDelayed(hideCardsRunnable, wrongDelay);
                                } else {
                                    handler.postDelayed(matchSoundRunnable, matchDelay * 2);
                                    Log.i("image found", "image found");
                                    // Matched cards keep isFlipped true, so they stay face up and
                                    // later taps on them are ignored.
                                    inputEnabled = true;
                                    firstFlipState = 0;
                                    secondFlipState = 0;
                                    matchCount++;
                                    // Example: a 3x4 grid has 12 cards, so the level ends when the
                                    // sixth pair is found.
                                    if (matchCount >= cardCount / 2) {
                                        Log.i("game finished", "game finished");
                                        handler.postDelayed(finishRunnable, flipDelay);
                                    }
                                }
                            }
                        }
                        return true;
                    }
                });

            }
        }
    }

    /**
     * For each pair it picks two unused slots at random, retrying until it hits a slot still
     * marked 0, and writes the pair's id into both cards. Linear slot n maps to row n / columns
     * and column n % columns; with 3 columns, slot 7 is row 2, column 1. Every grid nextLevel
     * picks has an even card count, so the slots fill exactly.
     */
    public void shuffleCards() {
        int pairsUsed = cardCount / 2;
        int[] randomIndexes = new int[cardCount];
        for (int p = 0; p < pairsUsed; p++) {
            int rand1, rand2;
            do {
                rand1 = random.nextInt(cardCount);
            } while (randomIndexes[rand1] != 0);
            randomIndexes[rand1] = 1;
            do {
                rand2 = random.nextInt(cardCount);
            } while (randomIndexes[rand2] != 0);
            randomIndexes[rand2] = 1;
            int rowOne = rand1 / GameState.columns;
            int columnOne = rand1 % GameState.columns;
            int rowTwo = rand2 / GameState.columns;
            int columnTwo = rand2 % GameState.columns;
            cards[rowOne][columnOne].cardId = GameState.selectedIds.get(p);
            cards[rowTwo][columnTwo].cardId = GameState.selectedIds.get(p);
        }
    }

    /**
     * The order matters: the grid size sets cardCount and the cards array, the theme sets
     * currentSounds for choosing ids, and shuffleCards must run after buildBoard because it writes
     * cardId into the Card objects that buildBoard creates.
     */
    public void nextLevel() {
        matchCount = 0;

        GameState.level++;
        activity.updateLevelText();
        decodeOptions = activity.quarterSizeOptions;
        // Levels 1-8 use halfSizeOptions and higher levels keep quarterSizeOptions; a level
        // outside 1-16 matches no branch and keeps the previous rows and columns.
        if (GameState.level == 1 || GameState.level == 2 || GameState.level == 3 || GameState.level == 4) {
            GameState.columns = 2;
            GameState.rows = 2;
            decodeOptions = activity.halfSizeOptions;
        } else if (GameState.level == 5 || GameState.level == 6 || GameState.level == 7 || GameState.level == 8) {
            GameState.columns = 2;
            GameState.rows = 3;
            decodeOptions = activity.halfSizeOptions;
        } else if (GameState.level == 9 || GameState.level == 10 || GameState.level == 11 || GameState.level == 12) {
            GameState.columns = 3;
            GameState.rows = 4;
        } else if (GameState.level == 13 || GameState.level == 14 || GameState.level == 15 || GameState.level == 16) {
            GameState.columns = 4;
            GameState.rows = 4;
        }

        this.cardCount = GameState.columns * GameState.rows;
        cards = new Card[GameState.rows][GameState.columns];
        //set the color based on theme
        GameState.themeIndex = (GameState.themeIndex + 1) % 3;
        if (GameState.themeIndex == 0) {
            GameState.currentSounds = GameState.buildingSounds;
            GameState.cardBackResId = 2131230939;
            GameState.highlightColor = R.color.blue_;
        } else if (GameState.themeIndex == 1) {
            GameState.currentSounds = GameState.vehicleSounds;
            GameState.cardBackResId = 2131230938;
            GameState.highlightColor = R.color.red_;
        } else if (GameState.themeIndex == 2) {
            GameState.currentSounds = GameState.toolSounds;
            GameState.cardBackResId = 2131230940;
            GameState.highlightColor = R.color.yellow_;
        }

        GameState.selectedIds.clear();
        // Draws random items and adds only ids not yet chosen until there are cardCount / 2 of
        // them. Precondition: currentSounds holds at least that many distinct ids (8 for 4x4), or
        // the loop does not end.
        do {
            int rand = random.nextInt(GameState.currentSounds.size());
            if (!GameState.selectedIds.contains(GameState.currentSounds.get(rand).id)) {
                if (GameState.selectedIds.add(GameState.currentSounds.get(rand).id)) {
                    if (GameState.selectedIds.size() >= cardCount / 2){
                        break;
                    }
                }
            }
        } while (GameState.selectedIds.size() < cardCount / 2);
        for (int i = 0; i < GameState.selectedIds.size(); i++) {
            Log.i("id", "" + GameState.selectedIds.get(i));
        }

        // The activity resizes the board before buildBoard lays out the new tiles.
        activity.resizeBoard();
        buildBoard();
        shuffleCards();
    }
}

/*
 * Runs a children's construction game in one activity. Every screen is a panel built in code and
 * added to rootLayout, and the code moves between screens by switching visibility and setting
 * screenState (0 title, 1 item pager, 2 memory game, 3 quiz, 4 drawing, 5 gallery). onCreate reads
 * the saved preferences, creates the two music players and calls initSounds, which loads the sound
 * pools and stores screen-derived sizes in GameState; only then do the build methods run, because
 * they size everything from those values. One Handler runs the idle animation loops and the timed
 * quiz steps, and each show method removes or posts them. Touches on the built views come to
 * onTouch, which dispatches on the numeric view id each build method assigned.
 */
package com.valdelia.kidsconstructiongame;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Random;

/**
 * Implements View.OnTouchListener so every build method can register this activity on its views;
 * onTouch then tells them apart only by the ids given with setId. Two views that share an id and
 * both use this listener would get the same action.
 */
public class MainActivity extends FragmentActivity implements
		View.OnTouchListener {
	/**
	 * One shared generator serves the quiz picks, the praise and "no" clips, and
	 * GameState.randomChoice.
	 */
	Random random = new Random();
	/**
	 * rateChoice is the star count picked in the rate dialog, with 0 meaning none yet, so the yes
	 * button does nothing. animOffset is set by buildDrawPanel as the drop of an unselected tool
	 * slot. screenState uses the codes listed for the activity. zoomDialogSize is the side of the
	 * preview dialog. ratePromptThreshold is the PLAY_COUNT the rate prompt needs before back on
	 * the title can show it.
	 */
	int rateChoice = 0, animOffset, startDelay = 500, screenState = 0, zoomDialogSize, ratePromptThreshold = 2;
	/**
	 * With adReturnFlag 0, titleBehindAdTask switches to the title screen. adDelayMs is how
	 * long after an ad appears it runs.
	 */
	int ratePopupHeight, ratePopupWidth, dialogSize, adReturnFlag = 0, adDelayMs = 100;

	/**
	 * Every preference getter and setter fetches this again before using it. It holds whichever
	 * file, CHOICE or SCORE, was opened last, so no method may rely on the file a previous call
	 * left here.
	 */
	SharedPreferences prefs;
	/**
	 * Set to TRUE in onCreate when the stored BUY count is above zero. It is checked before any ad
	 * view is created, loaded or shown, and the Boolean is unboxed in each of those conditions.
	 */
	public Boolean adsRemoved = Boolean.FALSE;
	/**
	 * Set in onCreate only when ads are shown and the height-to-width ratio is at least 1.5, for
	 * example 1920 by 1080 gives about 1.78.
	 */
	public boolean isWideScreen = false;
	/**
	 * Keeps the rate dialog to one showing per activity instance, whatever RATE_TYPE and
	 * PLAY_COUNT say.
	 */
	boolean ratePromptShown = false;
	/**
	 * Decoded once in initSounds from a drawable resource, then kept for the life of the activity.
	 */
	public Bitmap selectionMarkBitmap;

	/**
	 * pagerPanel, menuPanel and gridContainer are full-screen siblings in rootLayout; the show
	 * methods make at most one of them visible at a time.
	 */
	ViewGroup pagerPanel, menuPanel, gridContainer;
	RelativeLayout pagerBarLayout, headerLayout, promoLayout;
	/**
	 * itemPager gets a new adapter on each showItemPager call, so its page count follows the item
	 * set chosen just before.
	 */
	ViewPager itemPager;
	PagerAdapter itemAdapter;

	/**
	 * Filled in initSounds. Its density turns the banner allowance from dp into pixels in
	 * buildDrawPanel and buildGridView.
	 */
	public DisplayMetrics displayMetrics;
	ImageGridAdapter objectGridAdapter;
	/**
	 * The four quiz slots are framed cells placed around a zero-size centre view in
	 * buildQuizPanel, one in each corner.
	 */
	RelativeLayout rootLayout, quizSlotOne, quizSlotTwo, quizSlotThree,
			quizSlotFour;
	ViewGroup drawPanel, quizPanel;
	/**
	 * These views are created by the build methods, not inflated. Most get a numeric id and this
	 * activity as their touch listener, and onTouch finds them by that id.
	 */
	ImageView playItemButton, prevPageButton, nextPageButton, titleImage,
			quizImageOne, quizImageTwo, quizImageThree, quizImageFour,
			quizHintOne, quizHintTwo, quizHintThree, quizHintFour,
			backButton, removeAdsButton, playHintIcon, buildingsButton,
			vehiclesButton, toolsButton, memoryButton, quizButton, drawButton,
			vehicleImage, diggerImage, optionButtonC, optionButtonD,
			optionButtonE, optionButtonF, hintButton, toolSlotOne,
			toolSlotTwo, toolSlotThree, toolSlotFour, newPageButton,
			galleryButton, saveButton, muteIcon, previewImage, rateStarOne,
			rateStarTwo, rateStarThree, rateStarFour, rateStarFive;

	TextView titleText;
	/**
	 * rateDialog is built in onCreate through buildRateDialog. exitDialog is only set by
	 * buildExitDialog, which onCreate does not call, so onBackPressed tests it for null.
	 */
	Dialog rateDialog, exitDialog;

	GridLayout gridLayout;
	GridView objectGrid;

	/**
	 * Both players are created in onCreate inside a try block, and only gameMusic is set to loop.
	 * The pause and resume helpers check for null before use.
	 */
	MediaPlayer menuMusic, gameMusic;
	/**
	 * lightBackground backs the title and the item pager; darkBackground backs the quiz and the
	 * memory game.
	 */
	Drawable lightBackground, darkBackground;
	/**
	 * slideRunning turns true on a tap on the title vehicle and ends shakeTruckLoop at its next
	 * run. galleryOpened turns true when the gallery opens and ends shakeButtonLoop. initSounds
	 * sets both false.
	 */
	boolean slideRunning, galleryOpened;

	private Dialog previewDialog;
	/**
	 * Ad unit id passed to every InterstitialAd.load call in loadInterstitialAd.
	 */
	final String adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	/**
	 * Holds the loaded interstitial, and stays null while none is ready. It is cleared after the
	 * ad is dismissed or fails to show, and a new load starts right away.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * bannerAdView comes from the inflated layout and is loaded in onCreate. topAdView is made in
	 * buildDrawPanel and sits at the top of the drawing panel.
	 */
	AdView bannerAdView, topAdView;

	DrawingView drawingView;
	/**
	 * Horizontal list of colour tiles above the drawing view, backed by GameState.layerDrawables.
	 */
	RecyclerView colorRecycler;
	/**
	 * Recycled in onDestroy when it is not null.
	 */
	public Bitmap bitmap;
	/**
	 * inSampleSize 2 and 4 make BitmapFactory decode at one half and one quarter of each side, so
	 * a 1000 by 800 image decodes as 500 by 400 or 250 by 200.
	 */
	public BitmapFactory.Options halfSizeOptions, quarterSizeOptions;

	/**
	 * requestStoragePermission asks with this code, and onRequestPermissionsResult matches it.
	 */
	final int storageRequestCode = 1;
	/**
	 * Set true by requestStoragePermission when access already exists, or by the grant callback. A
	 * denial in that callback sets it back to false.
	 */
	public boolean storagePermissionGranted = false;

	/**
	 * This saves whatever the drawing view currently shows and tells whether it did. Without
	 * storage access it returns false at once. Below API 30 the grant callback calls it again;
	 * after the API 30 settings screen, the user has to tap save again.
	 */
	private boolean saveDrawing()  {
		// When access is missing this starts a request and returns, leaving the flag as it was, so
		// the check just below ends the save for now.
		requestStoragePermission();
		if (!storagePermissionGranted) return false;
		// With the cache on, getDrawingCache returns a bitmap of what the view currently shows,
		// strokes and overlay page together, and that bitmap is passed to ImageSaver.
		drawingView.setDrawingCacheEnabled(true);

		// A null value here marks failure. It stays null when saveImage throws, and also when
		// saveImage itself returns null.
		String savedUrl = null;
		try {
			// A failed save shows save_failed.
			savedUrl = ImageSaver.saveImage(
					getContentResolver(),
					drawingView.getDrawingCache(),
					"drawing",
					"storage");
		} catch (Exception e) { /* ignore */ }

		// Destroying the cache frees that bitmap, and the next save builds a fresh one that shows
		// the newest strokes.
		drawingView.destroyDrawingCache();
		if (savedUrl == null)
			Toast.makeText(this, R.string.save_failed, Toast.LENGTH_LONG).show();
		return savedUrl != null;
	}

	Animation toRightAnim, fromLeftAnim, shakeDiggerAnim, shakeTruckAnim,
			shakeButtonAnim, scaleUpAnim, scaleDownAnim, moveUpAnim,
			moveDownAnim;
	Handler handler = new Handler() ;
	long slideInDelay = 3600 , truckShakeDelay = 4000 , startLoopDelay = 2000 , diggerShakeDelay = 4000 , scaleDelay = 4000 , scaleGap = 3000 , buttonShakeDelay = 4000;

	// Moves the currently selected tool slot back down by animOffset.
	private void lowerToolSlot() {
		ImageView targetSlot = null;
		switch (GameState.selectedTool) {
		case 0:
			targetSlot = toolSlotOne;
			break;
		case 1:
			targetSlot = toolSlotTwo;
			break;
		case 2:
			targetSlot = toolSlotThree;
			break;
		case 3:
			targetSlot = toolSlotFour;
			break;
		}
		// selectedTool -1 (no tool chosen yet) matches no case, so nothing moves.
		if (targetSlot != null) {
			// Animating "y" sets the slot's absolute top within its row. Each slot is slotHeight =
			// fullSlot - animOffset tall and bottom-aligned in a row fullSlot tall, so a y of
			// animOffset is the slot's laid-out resting place.
			ObjectAnimator lowerAnim = ObjectAnimator
					.ofFloat(targetSlot, "y", animOffset);
			lowerAnim.setDuration(200);
			lowerAnim.start();
		}
	}

	// Lifts the currently selected tool slot to the top of its row.
	private void raiseToolSlot() {
		ImageView targetSlot = null;
		switch (GameState.selectedTool) {
		case 0:
			targetSlot = toolSlotOne;
			break;
		case 1:
			targetSlot = toolSlotTwo;
			break;
		case 2:
			targetSlot = toolSlotThree;
			break;
		case 3:
			targetSlot = toolSlotFour;
			break;
		}
		// As in lowerToolSlot, selectedTool -1 leaves every slot where it is.
		if (targetSlot != null) {
			// A y of 0 puts the slot's top at the row's top, animOffset pixels above its rest
			// position. On a 1080 px wide screen that is 33 px.
			ObjectAnimator raiseAnim = ObjectAnimator
					.ofFloat(targetSlot, "y", 0f);
			raiseAnim.setDuration(200);
			raiseAnim.start();
		}
	}

	/**
	 * All sizes derive from the screen. On 1080 by 1920: header 137 px tall, title text 95 px,
	 * icons 91 px, side margin 27 px. Several left offsets (hintLeft, diggerLeft, optionFLeft)
	 * are fractions of the height, not the width.
	 */
	private void buildHeader() {
		int screenHeight = GameState.screenHeight;
		int screenWidth = GameState.screenWidth;
		// For a 1920 px tall screen: hintHeight 213 and hintWidth 369, diggerHeight 160 and
		// diggerWidth 80, vehicleHeight 147 and vehicleWidth 304, optionC 292 by 480, optionD and
		// optionE 184 by 153, optionF 108 by 54.
		int headerHeight = screenHeight / 14;
		int textSize = (headerHeight * 7) / 10;
		int margin = screenWidth / 40;
		int iconSize = headerHeight * 2 / 3;
		int hintHeight = screenHeight / 9;
		int hintWidth = (hintHeight * 33) / 19;
		double height = screenHeight;
		int hintBottom = (int) (0.19 * height);
		int hintLeft = (int) (0.015 * height);
		int diggerHeight = screenHeight / 12;
		int diggerWidth = (hintHeight * 11) / 29;
		int diggerBottom = (int) (height * 0.218);
		int vehicleHeight = screenHeight / 13;
		int vehicleWidth = (vehicleHeight * 29) / 14;
		int diggerLeft = (int) (height * 0.172);
		int bottomMargin = (int) (height * 0.13);
		double width = screenWidth;
		int optionCHeight = screenHeight / 4;
		int optionCWidth = (optionCHeight * 36) / 59;
		int vehicleLeft = (int) (width * 0.2);
		int optionCRight = (int) (width * 0.02);
		int optionDEHeight = (int) (height * 0.08);
		int optionDEWidth = (optionDEHeight * 29) / 24;
		int optionDBottom = (int) (height * 0.248);
		int optionFHeight = screenHeight / 35;
		int optionEBottom = (int) (height * 0.168);
		int optionFWidth = optionFHeight * 2;
		int optionFBottom = (int) (height * 0.2);
		int optionFLeft = (int) (height * 0.03);
		int optionDERight = (int) (width * 0.115);

		headerLayout = new RelativeLayout(this);
		// The ids 601 to 613 set here are the keys onTouch switches on. The header's
		// RelativeLayout rules also need them, for example removeAdsButton placed right of
		// backButton.
		headerLayout.setId(601);
		headerLayout.setBackgroundColor(getResources().getColor(R.color.white));

		backButton = new ImageView(this);
		backButton.setId(602);
		backButton.setImageResource(2131230906);
		backButton.setOnTouchListener(this);

		removeAdsButton = new ImageView(this);
		removeAdsButton.setId(603);
		removeAdsButton.setImageResource(2131230843);
		removeAdsButton.setOnTouchListener(this);
        // The remove-ads icon is only shown while ads are on.
        if (adsRemoved) {
            removeAdsButton.setVisibility(View.GONE);
        } else {
            removeAdsButton.setVisibility(View.VISIBLE);
        }

		titleText = new TextView(this);
		titleText.setId(604);
		titleText.setTypeface(GameState.typeface);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		titleText.setTextColor(getResources().getColor(R.color.brown_));
		titleText.setGravity(Gravity.CENTER);

		muteIcon = new ImageView(this);
		muteIcon.setId(605);
		muteIcon.setImageResource(2131231025);
		muteIcon.setOnTouchListener(this);

		playHintIcon = new ImageView(this);
		playHintIcon.setId(606);
		// playHintIcon has no touch listener. updateHintVisibility and the show methods only show
		// or hide it.
		playHintIcon.setImageResource(2131230801);

		hintButton = new ImageView(this);
		hintButton.setId(607);
		hintButton.setImageResource(2131230933);
		hintButton.setOnTouchListener(this);

		diggerImage = new ImageView(this);
		diggerImage.setId(608);
		diggerImage.setImageResource(2131230932);
		diggerImage.setOnTouchListener(this);

		vehicleImage = new ImageView(this);
		vehicleImage.setId(609);
		vehicleImage.setImageResource(2131230935);
		vehicleImage.setOnTouchListener(this);

		optionButtonC = new ImageView(this);
		optionButtonC.setId(610);
		optionButtonC.setImageResource(2131230928);
		optionButtonC.setOnTouchListener(this);

		optionButtonD = new ImageView(this);
		optionButtonD.setId(611);
		optionButtonD.setImageResource(2131230929);
		optionButtonD.setOnTouchListener(this);

		optionButtonE = new ImageView(this);
		optionButtonE.setId(612);
		optionButtonE.setImageResource(2131230930);
		optionButtonE.setOnTouchListener(this);

		optionButtonF = new ImageView(this);
		optionButtonF.setId(613);
		// optionButtonF gets no touch listener, so onTouch has no case for id 613.
		optionButtonF.setImageResource(2131230926);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(iconSize, iconSize);
		params1.setMargins(margin, 0, 0, 0);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(iconSize, iconSize);
		params2.setMargins(margin, 0, 0, 0);
		params2.addRule(RelativeLayout.RIGHT_OF, backButton.getId());
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(iconSize, iconSize);
		params3.setMargins(0, 0, margin, 0);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params3.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params4.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// With no vertical rule, playHintIcon lines up with the header's top edge, just to the
		// right of the centred title text.
		params5.addRule(RelativeLayout.RIGHT_OF, titleText.getId());
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(hintWidth, hintHeight);
		params6.setMargins(hintLeft, 0, 0, hintBottom);
		params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(diggerWidth, diggerHeight);
		params7.setMargins(diggerLeft, 0, 0, diggerBottom);
		params7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(vehicleWidth, vehicleHeight);
		// The vehicle's size set here lasts only until showTitleScreen, which onCreate calls. That
		// method replaces it with GameState.vehicleWidth and vehicleHeight, and selectSoundSet
		// does the same.
		params8.setMargins(vehicleLeft, 0, 0, bottomMargin);
		params8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params8.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(optionCWidth, optionCHeight);
		// optionButtonC shares bottomMargin with the vehicle, so on 1920 px both sit 249 px above
		// the bottom of rootLayout.
		params9.setMargins(0, 0, optionCRight, bottomMargin);
		params9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(optionDEWidth, optionDEHeight);
		params10.setMargins(0, 0, optionDERight, optionDBottom);
		params10.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params10.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(optionDEWidth, optionDEHeight);
		params11.setMargins(0, 0, optionDERight, optionEBottom);
		params11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params11.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(optionFWidth, optionFHeight);
		params12.setMargins(optionFLeft, 0, 0, optionFBottom);
		params12.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params12.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		headerLayout.setLayoutParams(params);
		backButton.setLayoutParams(params1);
		removeAdsButton.setLayoutParams(params2);
		muteIcon.setLayoutParams(params3);
		titleText.setLayoutParams(params4);
		playHintIcon.setLayoutParams(params5);
		hintButton.setLayoutParams(params6);
		diggerImage.setLayoutParams(params7);
		vehicleImage.setLayoutParams(params8);
		optionButtonC.setLayoutParams(params9);
		optionButtonD.setLayoutParams(params10);
		optionButtonE.setLayoutParams(params11);
		optionButtonF.setLayoutParams(params12);

		// Back, remove ads, title, mute and the hint icon go inside the header. The other pictures
		// sit directly in rootLayout, aligned to its bottom edge.
		headerLayout.addView(backButton);
		headerLayout.addView(removeAdsButton);
		headerLayout.addView(titleText);
		headerLayout.addView(muteIcon);
		headerLayout.addView(playHintIcon);
		rootLayout.addView(headerLayout);
		rootLayout.addView(hintButton);
		rootLayout.addView(diggerImage);
		rootLayout.addView(optionButtonC);
		rootLayout.addView(optionButtonD);
		rootLayout.addView(optionButtonE);
		rootLayout.addView(optionButtonF);
		rootLayout.addView(vehicleImage);
	}

	/**
	 * This replaces the overlay with a gallery page scaled to GameState.drawingWidth by
	 * GameState.drawingHeight pixels, whatever the source size. With those at 1080 and 1349, a 600 by
	 * 800 image becomes about 1080 by 1349. It then clears the canvas and returns to drawing.
	 */
	private void loadPageImage(int galleryIndex) {
		int resId = GameState.cardImageIds[galleryIndex];
		// The page is decoded at full resolution, without the half or quarter options, and then
		// scaled in the next step.
		drawingView.overlayBitmap = BitmapFactory.decodeResource(getResources(), resId);
		// The ratios come from the source size, so multiplying them back gives the target size up
		// to truncation. For example 1349 / 800 * 800 becomes 1349 again, or one pixel less if the
		// double falls just short.
		double heightRatio = (double) GameState.drawingHeight
				/ drawingView.overlayBitmap.getHeight();
		double widthRatio = (double) GameState.drawingWidth
				/ drawingView.overlayBitmap.getWidth();
		double w = drawingView.overlayBitmap.getWidth();
		double h = drawingView.overlayBitmap.getHeight();
		drawingView.overlayBitmap = Bitmap
				.createScaledBitmap(drawingView.overlayBitmap,
						(int) (widthRatio * w), (int) (heightRatio * h), true);
		// The canvas is cleared before the drawing screen shows, so old strokes do not cover the
		// new page. This is reached from the gallery grid, and showDrawScreen takes it back to
		// state 4.
		drawingView.clearCanvas();
		showDrawScreen();
	}

	/**
	 * This is the item pager for the set chosen by selectSoundSet. The first page's title, hint
	 * icon and button states are set here directly rather than through onPageSelected. Its sound
	 * plays after startDelay.
	 */
	public void showItemPager() {
		// State 1 is neither 0 nor 2 to 4, so onResume, onStart and toggleMute resume no music
		// while the pager shows.
		screenState = 1;
		if (promoLayout != null) {
			promoLayout.setVisibility(View.GONE);
		}
		if (bannerAdView != null && !adsRemoved) {
			bannerAdView.setVisibility(View.VISIBLE);
		}
		hintButton.setVisibility(View.GONE);
		diggerImage.setVisibility(View.GONE);
		vehicleImage.setVisibility(View.VISIBLE);
		optionButtonC.setVisibility(View.VISIBLE);
		optionButtonD.setVisibility(View.VISIBLE);
		optionButtonE.setVisibility(View.VISIBLE);
		optionButtonF.setVisibility(View.VISIBLE);
		playHintIcon.setVisibility(View.VISIBLE);
		headerLayout.setVisibility(View.VISIBLE);
		menuPanel.setVisibility(View.GONE);
		pagerPanel.setVisibility(View.VISIBLE);
		gridContainer.setVisibility(View.GONE);
		quizPanel.setVisibility(View.GONE);
		drawPanel.setVisibility(View.GONE);
		objectGrid.setVisibility(View.GONE);
		// The sound is posted before the adapter is replaced, but it only runs after startDelay,
		// when GameState.currentSounds already holds the set selectSoundSet chose.
		handler.postDelayed(playFirstSoundTask, startDelay);

		// A new adapter each time makes the pager rebuild its pages and call getCount again for
		// the current set.
		itemAdapter = new PagerItemAdapter();
		itemPager.setAdapter(itemAdapter);
		itemPager.setCurrentItem(0, true);
		// The first page has no previous page, so prevPageButton starts hidden. After that
		// onPageSelected shows and hides both arrows at the two ends.
		prevPageButton.setVisibility(View.GONE);
		nextPageButton.setVisibility(View.VISIBLE);
		rootLayout.setBackgroundDrawable(lightBackground);
		titleText.setText(GameState.currentSounds.get(0).name);
		updateHintVisibility(GameState.currentSounds.get(0));

		// Stopping first clears any loop runnables still posted, so startIdleAnimations does not
		// add a second chain of the same loop.
		stopAnimations();
		startIdleAnimations();
		pauseMenuMusic();
	}

	/**
	 * Read by playToolSound to choose which per-item clips exist. It starts at 1, the building
	 * set, which has none.
	 */
	int activeSoundSet = 1;

	/**
	 * Swaps the item list, its sound pool, the vehicle sound and the vehicle picture together,
	 * because a sound id only plays in the pool that loaded it. Set 3 uses the tool size, the
	 * others the vehicle size. Any other value changes only activeSoundSet.
	 */
	public void selectSoundSet(int soundSet) {
		activeSoundSet = soundSet;
		// The layout params are changed in place and then set again, so the view is laid out with
		// the new size.
		RelativeLayout.LayoutParams vehicleParams = (RelativeLayout.LayoutParams) vehicleImage
				.getLayoutParams();
		if (soundSet == 1) {
			GameState.currentSounds = GameState.buildingSounds;
			GameState.itemPool = GameState.buildingPool;
			GameState.menuVehicleSound = GameState.truckSound;
			vehicleImage.setImageResource(2131230934);
			vehicleParams.height = GameState.vehicleHeight;
			vehicleParams.width = GameState.vehicleWidth;
		} else if (soundSet == 2) {
			GameState.currentSounds = GameState.vehicleSounds;
			GameState.itemPool = GameState.vehiclePool;
			GameState.menuVehicleSound = GameState.bulldozerSound;
			vehicleImage.setImageResource(2131230927);
			vehicleParams.height = GameState.vehicleHeight;
			vehicleParams.width = GameState.vehicleWidth;
		} else if (soundSet == 3) {
			GameState.currentSounds = GameState.toolSounds;
			GameState.itemPool = GameState.toolPool;
			GameState.menuVehicleSound = GameState.diggerSound;
			vehicleImage.setImageResource(2131230931);
			vehicleParams.height = GameState.toolHeight;
			vehicleParams.width = GameState.toolWidth;
		}
		vehicleImage.setLayoutParams(vehicleParams);
	}

	public void showTitleScreen() {
		// State 0 makes onResume, onStart and toggleMute resume the menu music.
		screenState = 0;
		if (promoLayout != null && !adsRemoved) {
			promoLayout.setVisibility(View.VISIBLE);
		}
		if (bannerAdView != null && !adsRemoved) {
			bannerAdView.setVisibility(View.VISIBLE);
		}
		hintButton.setVisibility(View.VISIBLE);
		diggerImage.setVisibility(View.VISIBLE);
		vehicleImage.setVisibility(View.VISIBLE);
		optionButtonC.setVisibility(View.VISIBLE);
		optionButtonD.setVisibility(View.VISIBLE);
		optionButtonE.setVisibility(View.VISIBLE);
		// optionButtonF is hidden on the title and shown only on the item pager.
		optionButtonF.setVisibility(View.GONE);
		headerLayout.setVisibility(View.GONE);
		menuPanel.setVisibility(View.VISIBLE);
		pagerPanel.setVisibility(View.GONE);
		gridContainer.setVisibility(View.GONE);
		quizPanel.setVisibility(View.GONE);
		drawPanel.setVisibility(View.GONE);
		objectGrid.setVisibility(View.GONE);
		rootLayout.setBackgroundDrawable(lightBackground);
		// The title always shows the same vehicle at vehicle size, undoing what selectSoundSet
		// chose.
		vehicleImage.setImageResource(2131230935);
		RelativeLayout.LayoutParams vehicleParams = (RelativeLayout.LayoutParams) vehicleImage.getLayoutParams();
		vehicleParams.height = GameState.vehicleHeight;
		vehicleParams.width = GameState.vehicleWidth;
		vehicleImage.setLayoutParams(vehicleParams);
		if (GameState.itemPool != null) {
			// lastStreamId holds the last stream started from itemPool or effectPool. Stopping it
			// here ends an item sound still playing.
			GameState.itemPool.stop(GameState.lastStreamId);
		}
		// These four tasks belong to the pager and the quiz. Removing them stops a pending first
		// sound, quiz naming, next round or tap enabling from firing after the player is back on
		// the title.
		handler.removeCallbacks(playFirstSoundTask);
		handler.removeCallbacks(playItemTask);
		handler.removeCallbacks(refreshQuizTask);
		handler.removeCallbacks(enableTouchTask);
		stopAnimations();
		// The title vehicle tap plays menuVehicleSound, so this resets it after the set
		// selectSoundSet chose.
		GameState.menuVehicleSound = GameState.dumpTruckSound;

		// Both helpers post scaleUpLoop and moveUpLoop at scaleGap. The double posting collapses:
		// each run of scaleUpLoop removes any pending scaleDownTask before posting one, and
		// moveUpLoop does the same for moveDownLoop, so one chain of each remains.
		startIdleAnimations();
		startRareAnimations();
		resumeMenuMusic();
		pauseGameMusic();
	}

	public void showQuizMode() {
		// State 3 counts as a game screen, so unmuting or returning to the app resumes gameMusic
		// here.
		screenState = 3;
		if (promoLayout != null) {
			promoLayout.setVisibility(View.GONE);
		}
		if (bannerAdView != null && !adsRemoved) {
			bannerAdView.setVisibility(View.VISIBLE);
		}
		hintButton.setVisibility(View.GONE);
		diggerImage.setVisibility(View.GONE);
		vehicleImage.setVisibility(View.GONE);
		optionButtonC.setVisibility(View.GONE);
		optionButtonD.setVisibility(View.GONE);
		optionButtonE.setVisibility(View.GONE);
		optionButtonF.setVisibility(View.GONE);
		playHintIcon.setVisibility(View.GONE);
		headerLayout.setVisibility(View.VISIBLE);
		menuPanel.setVisibility(View.GONE);
		pagerPanel.setVisibility(View.GONE);
		gridContainer.setVisibility(View.GONE);
		quizPanel.setVisibility(View.VISIBLE);
		drawPanel.setVisibility(View.GONE);
		objectGrid.setVisibility(View.GONE);

		// Taps are closed before the round starts. They open only after enableTouchTask runs, once
		// the target's name has played.
		GameState.quizTapsEnabled = false;
		refreshQuizImages();
		rootLayout.setBackgroundDrawable(darkBackground);

		// The title is cleared so the last screen's text does not show while the new round loads.
		// playItemTask fills in the target's name.
		titleText.setText("");
		stopAnimations();

		pauseMenuMusic();
		resumeGameMusic();
	}

	/**
	 * Posted startDelay (500 ms) after showItemPager, and removed by showTitleScreen.
	 */
	final Runnable playFirstSoundTask = new Runnable() {
		@Override
		public void run() {
			playItemSound(0);
		}
	};
	/**
	 * This names the current answer. It plays its sound from itemPool, shows its name, and opens
	 * quiz taps shortDelay later through enableTouchTask.
	 */
	final Runnable playItemTask = new Runnable() {
		@Override
		public void run() {
			// answerIndex is a position in quizSounds, and that list's soundId is played on the
			// itemPool refreshQuizImages chose with it.
			int soundRes = GameState.quizSounds.get(GameState.answerIndex).soundId;
			GameState.itemPool.play(soundRes, 1.0f, 1.0f, 0, 0, 1.0f);
			String itemName = GameState.quizSounds.get(GameState.answerIndex).name;
			titleText.setText(itemName);

			// Taps open shortDelay after the name starts, so a tap made while the name is still
			// being announced does not count.
			handler.postDelayed(enableTouchTask, GameState.shortDelay);
		}
	};
	/**
	 * playRandomPraise posts this loadDelay after a right pick, which starts the next round in
	 * place.
	 */
	final Runnable refreshQuizTask = new Runnable() {
		@Override
		public void run() {
			refreshQuizImages();
		}
	};
	final Runnable enableTouchTask = new Runnable() {
		@Override
		public void run() {
			GameState.quizTapsEnabled = true;
		}
	};

	/**
	 * Posted slideInDelay (3600 ms) after a vehicle tap, once the slide-out has had time to run.
	 * It plays the slide-in once and does not post itself again.
	 */
	final Runnable shakeVehicleOnce = new Runnable() {
		@Override
		public void run() {
			vehicleImage.clearAnimation();
			vehicleImage.setAnimation(fromLeftAnim);
			vehicleImage.startAnimation(fromLeftAnim);
		}
	};
	/**
	 * Runs every truckShakeDelay (4000 ms). Once slideRunning is true it returns without posting
	 * itself, so the chain ends for good.
	 */
	final Runnable shakeTruckLoop = new Runnable() {
		@Override
		public void run() {
			if (slideRunning)
				return;
			vehicleImage.clearAnimation();
			vehicleImage.setAnimation(shakeTruckAnim);
			vehicleImage.startAnimation(shakeTruckAnim);
			handler.postDelayed(shakeTruckLoop, truckShakeDelay);
		}
	};
	/**
	 * Started once in onCreate and run every buttonShakeDelay (4000 ms), even while the drawing
	 * panel is hidden. stopAnimations does not remove it; only galleryOpened ends it.
	 */
	final Runnable shakeButtonLoop = new Runnable() {
		@Override
		public void run() {
			if (galleryOpened) {
				return;
			}
			galleryButton.clearAnimation();
			galleryButton.setAnimation(shakeButtonAnim);
			galleryButton.startAnimation(shakeButtonAnim);
			handler.postDelayed(shakeButtonLoop, buttonShakeDelay);
		}
	};
	/**
	 * scaleUpLoop and scaleDownTask take turns on optionButtonD. Up at time t, down at t + 4000,
	 * up again at t + 4000 + 7000, so one cycle lasts 11000 ms. The first run comes scaleGap (3000
	 * ms) after the start helper posts it.
	 */
	final Runnable scaleUpLoop = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(scaleDownTask);
			optionButtonD.clearAnimation();
			optionButtonD.setAnimation(scaleUpAnim);
			optionButtonD.startAnimation(scaleUpAnim);
			handler.postDelayed(scaleDownTask, scaleDelay);
		}
	};
	final Runnable scaleDownTask = new Runnable() {
		@Override
		public void run() {
			optionButtonD.clearAnimation();
			optionButtonD.setAnimation(scaleDownAnim);
			optionButtonD.startAnimation(scaleDownAnim);
			handler.postDelayed(scaleUpLoop, scaleDelay + scaleGap);
		}
	};
	/**
	 * Same timing as the scale pair, but it moves optionButtonE up and down. It also uses
	 * scaleDelay and scaleGap.
	 */
	final Runnable moveUpLoop = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(moveDownLoop);
			optionButtonE.clearAnimation();
			optionButtonE.setAnimation(moveUpAnim);
			optionButtonE.startAnimation(moveUpAnim);
			handler.postDelayed(moveDownLoop, scaleDelay);
		}
	};
	final Runnable moveDownLoop = new Runnable() {
		@Override
		public void run() {
			optionButtonE.clearAnimation();
			optionButtonE.setAnimation(moveDownAnim);
			optionButtonE.startAnimation(moveDownAnim);
			handler.postDelayed(moveUpLoop, scaleDelay + scaleGap);
		}
	};
	/**
	 * Shakes the digger every diggerShakeDelay (4000 ms). Only startRareAnimations starts it,
	 * after startLoopDelay (2000 ms), so it runs on the title screen alone.
	 */
	final Runnable diggerShakeLoop = new Runnable() {
		@Override
		public void run() {
			diggerImage.clearAnimation();
			diggerImage.setAnimation(shakeDiggerAnim);
			diggerImage.startAnimation(shakeDiggerAnim);
			handler.postDelayed(diggerShakeLoop, diggerShakeDelay);
		}
	};
	/**
	 * Posted adDelayMs after the interstitial appears, so the screen change happens behind the ad
	 * and the title is already up when the ad closes.
	 */
	final Runnable titleBehindAdTask = new Runnable() {
		@Override
		public void run() {
			if (adReturnFlag == 0) showTitleScreen();
		}
	};

	public void pauseGameMusic() {
		if (gameMusic != null) {
			// MediaPlayer allows pause only while started, paused or completed. The isPlaying
			// check keeps pause from being called on a player that was only prepared.
			if (gameMusic.isPlaying()) {
				gameMusic.pause();
			}
		}
	}

	public void pauseMenuMusic() {
		if (menuMusic != null) {
			if (menuMusic.isPlaying()) {
				menuMusic.pause();
			}
		}
	}

	/**
	 * This is skipped when muted. lastStreamId keeps the stream id so showTitleScreen can stop it
	 * on itemPool.
	 */
	public void playItemSound(int index) {
		if (GameState.muted) {
			return;
		}
		SoundItem item = GameState.currentSounds.get(index);
		GameState.lastStreamId = GameState.itemPool.play(item.soundId, 1.0f, 1.0f, 0,
				0, 1.0f);
	}

	public void requestStoragePermission() {
		// All-files access and Environment.isExternalStorageManager() exist from API 30 on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			// Below API 30 this is a runtime permission. The answer arrives in
			// onRequestPermissionsResult with storageRequestCode.
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(
						this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						storageRequestCode);
				return;
			}
		} else if (!Environment.isExternalStorageManager()) {
			// From API 30 the app sends the user to the system's all-files access screen for this
			// package. The activity is started without a result request, so nothing here learns
			// the outcome directly; the next call checks isExternalStorageManager again.
			Intent permissionIntent = new Intent(
					Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
			permissionIntent.setData(Uri.fromParts("package",
					getPackageName(), null));
			startActivity(permissionIntent);
			return;
		}
		// Reached only when access already exists on either API path.
		storagePermissionGranted = true;
	}

	/**
	 * This resets both CHOICE keys. commit() writes synchronously before returning.
	 */
	public void clearChoicePrefs() {
		prefs = getSharedPreferences("CHOICE", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("CHOICE_TYPE", 0);
		editor.putInt("NO_COUNT", 0);
		editor.commit();
	}

	/**
	 * Asks before saving. No only closes the dialog. Yes calls saveDrawing, whose result is not
	 * needed here because a failed write already shows save_failed inside it.
	 */
	public void showSaveDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.save_page_question)
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								saveDrawing();
							}
						});
		builder.create().show();
	}

	/**
	 * The exit dialog's two open actions store CHOICE_TYPE 1. getChoiceType reads it back and
	 * defaults to 0.
	 */
	public void saveChoiceType(int value) {
		prefs = getSharedPreferences("CHOICE", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("CHOICE_TYPE", value);
		editor.commit();
	}

	/**
	 * Shows the localised "level" word, a space and GameState.level, for example "Level 3".
	 */
	public void updateLevelText() {
		titleText.setText(getResources().getString(R.string.level) + " "
				+ GameState.level);
	}

	/**
	 * A square board takes nine tenths of the width; any other shape starts from the full width as
	 * its height. On 1080 px, 3 by 3 gives 972 by 972, and 3 columns by 4 rows gives a 1080 px
	 * tall board that is 3 * 1080 / 4 = 810 px wide. rows must not be zero.
	 */
	public void resizeBoard() {
		if (GameState.columns == GameState.rows) {
			GameState.boardSize = (GameState.screenWidth * 9) / 10;
		} else {
			GameState.boardSize = GameState.screenWidth;
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridLayout.getLayoutParams();
		params.height = GameState.boardSize;
		params.width = (GameState.columns * GameState.boardSize)
				/ GameState.rows;
		gridLayout.setLayoutParams(params);
	}

	public void updateHintVisibility(SoundItem item) {
		// INVISIBLE keeps the icon's place in the header, so the title does not shift as pages
		// change. It is shown again only for the names below.
		playHintIcon.setVisibility(View.INVISIBLE);
		// Names are compared as localised strings. The twelve listed are the eight vehicles and
		// four tools that playToolSound has a clip for, so the icon marks pages whose picture
		// makes a sound when tapped.
		if (getResources().getString(R.string.asphaltpaver).equals(item.name)
				|| getResources().getString(R.string.backhoe).equals(item.name)
				|| getResources().getString(R.string.bulldozer).equals(item.name)
				|| getResources().getString(R.string.concretemixer).equals(item.name)
				|| getResources().getString(R.string.dumptruck).equals(item.name)
				|| getResources().getString(R.string.excavator).equals(item.name)
				|| getResources().getString(R.string.forklift).equals(item.name)
				|| getResources().getString(R.string.trencher).equals(item.name)
				|| getResources().getString(R.string.drill).equals(item.name)
				|| getResources().getString(R.string.hammer).equals(item.name)
				|| getResources().getString(R.string.handsaw).equals(item.name)
				|| getResources().getString(R.string.wrench).equals(item.name)) {
			playHintIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * MUTE is 1 for muted and 0 otherwise. onCreate reads it through getMuteState to restore the
	 * mute flag and the icon.
	 */
	public void saveMuteState(int value) {
		prefs = getSharedPreferences("SCORE", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("MUTE", value);
		editor.commit();
	}

	/**
	 * A read-modify-write. getNoCount reopens the same CHOICE file, so the new value is the stored
	 * count plus one, starting from 0 when the key is missing.
	 */
	public void incrementNoCount() {
		prefs = getSharedPreferences("CHOICE", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("NO_COUNT", (getNoCount() + 1));
		editor.commit();
	}

	public int getNoCount() {
		prefs = getSharedPreferences("CHOICE", MODE_PRIVATE);
		return prefs.getInt("NO_COUNT", 0);
	}

	/**
	 * onCreate calls this once per creation. With ratePromptThreshold 2, the rate prompt can
	 * appear from the second launch onward.
	 */
	public void incrementPlayCount() {
		prefs = getSharedPreferences("SCORE", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("PLAY_COUNT", (getPlayCount() + 1));
		editor.commit();
	}

	public int getPlayCount() {
		prefs = getSharedPreferences("SCORE", MODE_PRIVATE);
		return prefs.getInt("PLAY_COUNT", 0);
	}

	public int getChoiceType() {
		prefs = getSharedPreferences("CHOICE", MODE_PRIVATE);
		return prefs.getInt("CHOICE_TYPE", 0);
	}

	/**
	 * Registers each item name with its picture and its set: 1 for buildings (14 items), 2 for
	 * vehicles (15) and 3 for tools (17). initSounds creates the three lists and pools before
	 * calling this. playToolSound picks clips by page position, so its first eight vehicle clips
	 * and first four tool clips follow the order of the first names here.
	 */
	public void populateItems() {
		SoundItem.addToCategory(getResources().getString(R.string.house),
				2131230995, 1, this);
		SoundItem.addToCategory(getResources().getString(R.string.bridge),
				2131230992, 1, this);
		SoundItem.addToCategory(getResources().getString(R.string.skyscraper),
				2131230999, 1, this);
		SoundItem.addToCategory(getResources().getString(R.string.harbour),
				2131230994, 1, this);
		SoundItem.addToCategory(getResources().getString(R.string.airport),
				2131230990, 1, this);
		SoundItem.addToCategory(getResources().getString(R.string.trainstation),
				2131231002, 1, this);
		SoundItem.addToCategory(getResources().getString(R.string.factory),
				2131230993, 1, this);
		SoundItem.addToCategory(getResources().getString(R.string.port),
				2131230998, 1, this);
		SoundItem.addToCategory(getResources().getString(R.string.tunnel),
				2131231003, 1, this);
		SoundItem.addToCategory(getResources().getString(R.string.stadium),
				2131231000, 1, this);
		SoundItem.addToCategory(getResources().getString(R.string.apartment),
				2131230991, 1, this);
		SoundItem.addToCategory(getResources().getString(R.string.townhouse),
				2131231001, 1, this);
		SoundItem.addToCategory(getResources().getString(R.string.pier),
				2131230997, 1, this);
		SoundItem.addToCategory(getResources().getString(R.string.park),
				2131230996, 1, this);
		SoundItem.addToCategory(getResources().getString(R.string.dumptruck),
				2131230915, 2, this);
		SoundItem.addToCategory(getResources().getString(R.string.bulldozer),
				2131230913, 2, this);
		SoundItem.addToCategory(
				getResources().getString(R.string.concretemixer),
				2131230914, 2, this);
		SoundItem.addToCategory(getResources().getString(R.string.forklift),
				2131230917, 2, this);
		SoundItem.addToCategory(getResources().getString(R.string.backhoe),
				2131230912, 2, this);
		SoundItem.addToCategory(getResources().getString(R.string.excavator),
				2131230916, 2, this);
		SoundItem.addToCategory(getResources().getString(R.string.asphaltpaver),
				2131230911, 2, this);
		SoundItem.addToCategory(getResources().getString(R.string.trencher),
				2131230924, 2, this);
		SoundItem.addToCategory(getResources().getString(R.string.frontloader),
				2131230918, 2, this);
		SoundItem.addToCategory(getResources().getString(R.string.mobilecrane),
				2131230919, 2, this);
		SoundItem.addToCategory(getResources().getString(R.string.towercrane),
				2131230923, 2, this);
		SoundItem.addToCategory(getResources().getString(R.string.roadroller),
				2131230921, 2, this);
		SoundItem.addToCategory(getResources().getString(R.string.waterwagon),
				2131230925, 2, this);
		SoundItem.addToCategory(getResources().getString(R.string.motorscraper),
				2131230920, 2, this);
		SoundItem.addToCategory(
				getResources().getString(R.string.skidsteerloader),
				2131230922, 2, this);
		SoundItem.addToCategory(getResources().getString(R.string.hammer),
				2131231009, 3, this);
		SoundItem.addToCategory(getResources().getString(R.string.drill),
				2131231008, 3, this);
		SoundItem.addToCategory(getResources().getString(R.string.wrench),
				2131231022, 3, this);
		SoundItem.addToCategory(getResources().getString(R.string.handsaw),
				2131231010, 3, this);
		SoundItem.addToCategory(getResources().getString(R.string.helmet),
				2131231011, 3, this);
		SoundItem.addToCategory(getResources().getString(R.string.ladder),
				2131231012, 3, this);
		SoundItem.addToCategory(getResources().getString(R.string.bricks),
				2131231006, 3, this);
		SoundItem.addToCategory(getResources().getString(R.string.cement),
				2131231007, 3, this);
		SoundItem.addToCategory(getResources().getString(R.string.nail),
				2131231013, 3, this);
		SoundItem.addToCategory(getResources().getString(R.string.screwdriver),
				2131231017, 3, this);
		SoundItem.addToCategory(getResources().getString(R.string.trowel),
				2131231020, 3, this);
		SoundItem.addToCategory(getResources().getString(R.string.tapemeasure),
				2131231018, 3, this);
		SoundItem.addToCategory(getResources().getString(R.string.toolbelt),
				2131231019, 3, this);
		SoundItem.addToCategory(getResources().getString(R.string.wheelbarrow),
				2131231021, 3, this);
		SoundItem.addToCategory(getResources().getString(R.string.safetycone),
				2131231016, 3, this);
		SoundItem.addToCategory(getResources().getString(R.string.paint),
				2131231014, 3, this);
		SoundItem.addToCategory(getResources().getString(R.string.paintbrush),
				2131231015, 3, this);
	}

	/**
	 * Stores an integer under CODE in SCORE; getCode reads it back with 0 as the default.
	 */
	public void saveCode(int value) {
		prefs = getSharedPreferences("SCORE", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("CODE", value);
		editor.commit();
	}

	/**
	 * Raises only a quiet music stream. With a maximum of 15 the threshold is 15 / 2 = 7, and a
	 * volume below 7 becomes 15 * 2 / 3 = 10. Flag 0 changes it without showing the system volume
	 * bar.
	 */
	public void raiseVolume() {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (value < max / 2) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max * 2 / 3,
					0);
		}
	}

	/**
	 * RATE_TYPE 0 is later, 1 is no and 2 is rated. onBackPressed offers the prompt only while it
	 * is 0, so later keeps the prompt possible next time.
	 */
	public void saveRateType(int value) {
		prefs = getSharedPreferences("SCORE", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("RATE_TYPE", value);
		editor.commit();
	}

	/**
	 * Matches a colour resource id and re-tints the first three tool slots to that colour.
	 * toolSlotFour keeps its picture, and an id with no match leaves all slot images as they are.
	 */
	public void setColorTheme(int colorResId) {
		if (colorResId == R.color.red) {
			toolSlotOne.setImageResource(2131230900);
			toolSlotTwo.setImageResource(2131230831);
			toolSlotThree.setImageResource(2131230973);
		} else if (colorResId == R.color.green) {
			toolSlotOne.setImageResource(2131230890);
			toolSlotTwo.setImageResource(2131230821);
			toolSlotThree.setImageResource(2131230963);
		} else if (colorResId == R.color.blue) {
			toolSlotOne.setImageResource(2131230884);
			toolSlotTwo.setImageResource(2131230815);
			toolSlotThree.setImageResource(2131230957);
		} else if (colorResId == R.color.brown) {
			toolSlotOne.setImageResource(2131230888);
			toolSlotTwo.setImageResource(2131230819);
			toolSlotThree.setImageResource(2131230961);
		} else if (colorResId == R.color.yellow) {
			toolSlotOne.setImageResource(2131230902);
			toolSlotTwo.setImageResource(2131230833);
			toolSlotThree.setImageResource(2131230975);
		} else if (colorResId == R.color.orange) {
			toolSlotOne.setImageResource(2131230894);
			toolSlotTwo.setImageResource(2131230825);
			toolSlotThree.setImageResource(2131230967);
		} else if (colorResId == R.color.purple) {
			toolSlotOne.setImageResource(2131230899);
			toolSlotTwo.setImageResource(2131230830);
			toolSlotThree.setImageResource(2131230972);
		} else if (colorResId == R.color.pink) {
			toolSlotOne.setImageResource(2131230896);
			toolSlotTwo.setImageResource(2131230827);
			toolSlotThree.setImageResource(2131230969);
		} else if (colorResId == R.color.gray) {
			toolSlotOne.setImageResource(2131230889);
			toolSlotTwo.setImageResource(2131230820);
			toolSlotThree.setImageResource(2131230962);
		} else if (colorResId == R.color.white) {
			toolSlotOne.setImageResource(2131230901);
			toolSlotTwo.setImageResource(2131230832);
			toolSlotThree.setImageResource(2131230974);
		} else if (colorResId == R.color.green2) {
			toolSlotOne.setImageResource(2131230891);
			toolSlotTwo.setImageResource(2131230822);
			toolSlotThree.setImageResource(2131230964);
		} else if (colorResId == R.color.green3) {
			toolSlotOne.setImageResource(2131230892);
			toolSlotTwo.setImageResource(2131230823);
			toolSlotThree.setImageResource(2131230965);
		} else if (colorResId == R.color.green4) {
			toolSlotOne.setImageResource(2131230893);
			toolSlotTwo.setImageResource(2131230824);
			toolSlotThree.setImageResource(2131230966);
		} else if (colorResId == R.color.blue2) {
			toolSlotOne.setImageResource(2131230885);
			toolSlotTwo.setImageResource(2131230816);
			toolSlotThree.setImageResource(2131230958);
		} else if (colorResId == R.color.blue3) {
			toolSlotOne.setImageResource(2131230886);
			toolSlotTwo.setImageResource(2131230817);
			toolSlotThree.setImageResource(2131230959);
		} else if (colorResId == R.color.blue4) {
			toolSlotOne.setImageResource(2131230887);
			toolSlotTwo.setImageResource(2131230818);
			toolSlotThree.setImageResource(2131230960);
		} else if (colorResId == R.color.pink2) {
			toolSlotOne.setImageResource(2131230897);
			toolSlotTwo.setImageResource(2131230828);
			toolSlotThree.setImageResource(2131230970);
		} else if (colorResId == R.color.pink3) {
			toolSlotOne.setImageResource(2131230898);
			toolSlotTwo.setImageResource(2131230829);
			toolSlotThree.setImageResource(2131230971);
		} else if (colorResId == R.color.orange2) {
			toolSlotOne.setImageResource(2131230895);
			toolSlotTwo.setImageResource(2131230826);
			toolSlotThree.setImageResource(2131230968);
		} else if (colorResId == R.color.yellow2) {
			toolSlotOne.setImageResource(2131230903);
			toolSlotTwo.setImageResource(2131230834);
			toolSlotThree.setImageResource(2131230976);
		}
	}

	public void showPreviewDialog() {
		int imageRes;
		// Odd levels and even levels each use a fixed picture.
		if (GameState.level % 2 == 1) {
			imageRes = 2131230936;
		} else {
			imageRes = 2131230937;
		}
		Glide.with(this).load(imageRes).into(previewImage);
		previewDialog.show();
		Window window = previewDialog.getWindow();
		// The window is sized after show, so the dialog comes out as a square of half the screen
		// width, for example 540 by 540 on 1080 px.
		window.setLayout(zoomDialogSize, zoomDialogSize);
	}

	/**
	 * Muting saves the flag as MUTE 1 and pauses both players. Unmuting
	 * resumes the music for the screen: menu music in state 0, game music in states 2 to 4,
	 * nothing on the pager or in the gallery.
	 */
	public void toggleMute() {
		GameState.muted = !GameState.muted;
		if (GameState.muted) {
			muteIcon.setImageResource(2131230942);
			saveMuteState(1);
			pauseMenuMusic();
			pauseGameMusic();
		} else {
			muteIcon.setImageResource(2131231025);
			saveMuteState(0);
			if (screenState == 0) {
				resumeMenuMusic();
			} else if (screenState == 2 || screenState == 3 || screenState == 4) {
				resumeGameMusic();
			}
		}
	}

	public void showSuccessToast() {
		View toastLayout = getLayoutInflater().inflate(R.layout.custom_toast,
				(ViewGroup) findViewById(R.id.custom_toast_container));
		TextView toastText = (TextView) toastLayout
				.findViewById(R.id.text);
		toastText.setText(getResources().getText(R.string.successful));
		Toast customToast = new Toast(getApplicationContext());
		// The toast is raised a third of the screen height above the bottom, 640 px on a 1920 px
		// screen.
		customToast.setGravity(Gravity.BOTTOM, 0, GameState.screenHeight / 3);
		customToast.setDuration(Toast.LENGTH_LONG);
		customToast.setView(toastLayout);
		customToast.show();
	}

	public void dismissPreview() {
		previewDialog.dismiss();
	}

	/**
	 * Plays a per-item clip for vehicle pages 0 to 7 and tool pages 0 to 3. Building pages and any
	 * other index play nothing. Each clip's stream id goes to lastStreamId, which showTitleScreen
	 * uses to stop it.
	 */
	public void playToolSound(int itemIndex) {
		if (GameState.muted) {
			return;
		}
		if (activeSoundSet == 2) {
			if (itemIndex == 0) {
				GameState.lastStreamId = GameState.itemPool.play(GameState.dumpTruckItemSound,
						1.0f, 1.0f, 0, 0, 1.0f);
			} else if (itemIndex == 1) {
				GameState.lastStreamId = GameState.itemPool.play(GameState.bulldozerItemSound,
						1.0f, 1.0f, 0, 0, 1.0f);
			} else if (itemIndex == 2) {
				GameState.lastStreamId = GameState.itemPool.play(GameState.concreteMixerItemSound,
						1.0f, 1.0f, 0, 0, 1.0f);
			} else if (itemIndex == 3) {
				GameState.lastStreamId = GameState.itemPool.play(GameState.forkliftItemSound,
						1.0f, 1.0f, 0, 0, 1.0f);
			} else if (itemIndex == 4) {
				GameState.lastStreamId = GameState.itemPool.play(GameState.backhoeItemSound,
						1.0f, 1.0f, 0, 0, 1.0f);
			} else if (itemIndex == 5) {
				GameState.lastStreamId = GameState.itemPool.play(GameState.excavatorItemSound,
						1.0f, 1.0f, 0, 0, 1.0f);
			} else if (itemIndex == 6) {
				GameState.lastStreamId = GameState.itemPool.play(GameState.asphaltPaverItemSound,
						1.0f, 1.0f, 0, 0, 1.0f);
			} else if (itemIndex == 7) {
				GameState.lastStreamId = GameState.itemPool.play(GameState.trencherItemSound,
						1.0f, 1.0f, 0, 0, 1.0f);
			}
		} else if (activeSoundSet == 3) {
			if (itemIndex == 0) {
				GameState.lastStreamId = GameState.itemPool.play(GameState.hammerItemSound,
						1.0f, 1.0f, 0, 0, 1.0f);
			} else if (itemIndex == 1) {
				GameState.lastStreamId = GameState.itemPool.play(GameState.drillItemSound,
						1.0f, 1.0f, 0, 0, 1.0f);
			} else if (itemIndex == 2) {
				GameState.lastStreamId = GameState.itemPool.play(GameState.wrenchItemSound,
						1.0f, 1.0f, 0, 0, 1.0f);
			} else if (itemIndex == 3) {
				GameState.lastStreamId = GameState.itemPool.play(GameState.handsawItemSound,
						1.0f, 1.0f, 0, 0, 1.0f);
			}
		}
	}

	public void playRandomPraise() {
		// nextInt(3) gives 0, 1 or 2, so each of the three praise clips comes up about a third of
		// the time.
		int index = random.nextInt(3);
		int soundRes;
		if (index == 0) {
			soundRes = GameState.wellDoneSound;
		} else if (index == 1) {
			soundRes = GameState.greatSound;
		} else {
			soundRes = GameState.greatJobSound;
		}
		GameState.effectPool.play(soundRes, 1.0f, 1.0f, 0, 0, 1.0f);
		// The next round comes loadDelay later. Closing taps right after stops a second tap on any
		// slot from counting during that wait.
		handler.postDelayed(refreshQuizTask, GameState.loadDelay);
		GameState.quizTapsEnabled = false;
	}

	public void updateRateStars(int starCount) {
		// The count is stored before the range check, so a value outside 1 to 5 still replaces
		// rateChoice, while the star images stay as they were.
		rateChoice = starCount;
		if (starCount == 1) {
			rateStarOne.setImageResource(2131230989);
			rateStarTwo.setImageResource(2131230988);
			rateStarThree.setImageResource(2131230988);
			rateStarFour.setImageResource(2131230988);
		} else if (starCount == 2) {
			rateStarOne.setImageResource(2131230989);
			rateStarTwo.setImageResource(2131230989);
			rateStarThree.setImageResource(2131230988);
			rateStarFour.setImageResource(2131230988);
		} else if (starCount == 3) {
			rateStarOne.setImageResource(2131230989);
			rateStarTwo.setImageResource(2131230989);
			rateStarThree.setImageResource(2131230989);
			rateStarFour.setImageResource(2131230988);
		} else if (starCount == 4) {
			rateStarOne.setImageResource(2131230989);
			rateStarTwo.setImageResource(2131230989);
			rateStarThree.setImageResource(2131230989);
			rateStarFour.setImageResource(2131230989);
		} else if (starCount == 5) {
			rateStarOne.setImageResource(2131230989);
			rateStarTwo.setImageResource(2131230989);
			rateStarThree.setImageResource(2131230989);
			rateStarFour.setImageResource(2131230989);
			rateStarFive.setImageResource(2131230989);
			// Five stars set the fifth image itself and return early. Counts 1 to 4 fall through
			// to the last line, which shows the fifth star as not chosen.
			return;
		} else {
			return;
		}
		rateStarFive.setImageResource(2131230988);
	}

	public void showRemoveAdsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remove_ads)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setNegativeButton(R.string.no, null);
		builder.create().show();
	}

	public void startRareAnimations() {
		// The digger starts after 2000 ms, and the scale and move loops after 3000 ms.
		handler.postDelayed(diggerShakeLoop, startLoopDelay);
		handler.postDelayed(scaleUpLoop, scaleGap);
		handler.postDelayed(moveUpLoop, scaleGap);
	}

	public void buildDrawPanel() {
		drawPanel = new RelativeLayout(this);
		drawPanel.setBackgroundDrawable(getResources().getDrawable(2131230804));
		int screenHeight = GameState.screenHeight;
		int screenWidth = GameState.screenWidth;
		// For 1080 by 1920 at density 3: toolbar 154, slotUnit 180, halfSlot 90, fullSlot 270,
		// animOffset 33, slotHeight 237, slotMargin 19, buttonArea 180, buttonSize 135, buttonLift
		// 22.
		int toolbarHeight = screenWidth / 7;
		// Stored in GameState so other code can read the toolbar height without recomputing it.
		GameState.toolbarSize = toolbarHeight;
		int slotUnit = screenWidth / 6;
		int halfSlot = slotUnit / 2;
		int fullSlot = slotUnit + halfSlot;
		animOffset = fullSlot / 8;
		int slotHeight = fullSlot - animOffset;
		int slotMargin = slotHeight / 12;
		int buttonArea = fullSlot - halfSlot;
		int buttonSize = (buttonArea * 3) / 4;
		int buttonLift = buttonArea / 8;
		int bottomPad = 0;
		// Room is kept for a banner: 90 dp when the screen is taller than 720 dp, otherwise 50 dp.
		// 1920 / 3 = 640 dp, so the example reserves ceil(3 * 50) = 150 px.
		if (!adsRemoved) {
			float scale = displayMetrics.density;
			if (GameState.screenHeight / scale > 720)
				bottomPad = (int) Math.ceil(scale * 90);
			else
				bottomPad = (int) Math.ceil(scale * 50);
		}
		// The drawing fills what is left after the colour toolbar, the visible part of the slot
		// row (fullSlot - halfSlot) and the banner allowance. In the example that is 1920 - (154 +
		// 180 + 150) = 1436 px.
		int drawingHeight = screenHeight - (toolbarHeight + fullSlot
				- halfSlot + bottomPad);

		RelativeLayout slots = new RelativeLayout(this);
		slots.setId(501);

		toolSlotOne = new ImageView(this);
		toolSlotOne.setId(502);
		// At first the tool slots show the green images, the same colour initSounds sets as
		// paintColor and that setColorTheme picks for R.color.green.
		toolSlotOne.setImageResource(2131230890);
		toolSlotOne.setOnTouchListener(this);

		toolSlotTwo = new ImageView(this);
		toolSlotTwo.setId(503);
		toolSlotTwo.setImageResource(2131230821);
		toolSlotTwo.setOnTouchListener(this);

		toolSlotThree = new ImageView(this);
		toolSlotThree.setId(504);
		toolSlotThree.setImageResource(2131230963);
		toolSlotThree.setOnTouchListener(this);

		toolSlotFour = new ImageView(this);
		toolSlotFour.setId(505);
		toolSlotFour.setImageResource(2131230883);
		toolSlotFour.setOnTouchListener(this);

		// slotAnchor is a 0 by 0 view centred at the bottom. The four slots line up to its left
		// and the three buttons to its right.
		ImageView slotAnchor = new ImageView(this);
		slotAnchor.setId(506);

		newPageButton = new ImageView(this);
		newPageButton.setId(507);
		newPageButton.setImageResource(2131230943);
		newPageButton.setOnTouchListener(this);

		saveButton = new ImageView(this);
		saveButton.setId(508);
		saveButton.setImageResource(2131230981);
		saveButton.setOnTouchListener(this);

		galleryButton = new ImageView(this);
		galleryButton.setId(509);
		galleryButton.setImageResource(2131230908);
		galleryButton.setOnTouchListener(this);

		drawingView = new DrawingView(this);
		drawingView.setId(510);
		drawingView.setBackgroundColor(getResources()
				.getColor(R.color.white));

		// The drawing panel has its own top banner; showDrawScreen hides the shared bannerAdView.
		// With ads removed no banner is made and topAdView stays null.
		if (!adsRemoved) {
			topAdView = new AdView(this);
			topAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			topAdView.setAdSize(AdSize.SMART_BANNER);

			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			topAdView.setLayoutParams(adParams);

			AdRequest adRequest = new AdRequest.Builder().build();
			topAdView.loadAd(adRequest);
		}

		RelativeLayout colorPanel = new RelativeLayout(this);

		colorRecycler = new RecyclerView(this);
		colorRecycler.setHasFixedSize(true);
		LinearLayoutManager layoutMgr = new LinearLayoutManager(this,
				LinearLayoutManager.HORIZONTAL, false);
		colorRecycler.setLayoutManager(layoutMgr);
		// The adapter uses GameState.layerDrawables, so initSounds must have built those tiles
		// before this runs.
		ColorAdapter adapter = new ColorAdapter(this, GameState.layerDrawables);
		colorRecycler.setAdapter(adapter);

		// Slots are two fifths as wide as they are tall, 94 by 237 px in the example.
		int slotWidth = (slotHeight * 2) / 5;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, fullSlot);
		// The negative bottom margin hangs the slot row halfSlot below the panel's bottom, so the
		// lower part of each slot is out of sight.
		params1.setMargins(0, 0, 0, -halfSlot);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(slotWidth, slotHeight);
		params2.setMargins(slotMargin, 0, slotMargin, 0);
		// The chain runs from the anchor leftwards: slot four, then two, then three, then one. On
		// screen that reads, left to right, one, three, two, four.
		params2.addRule(RelativeLayout.LEFT_OF, toolSlotThree.getId());
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(slotWidth, slotHeight);
		params3.setMargins(slotMargin, 0, slotMargin, 0);
		params3.addRule(RelativeLayout.LEFT_OF, toolSlotTwo.getId());
		params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(slotWidth, slotHeight);
		params4.setMargins(slotMargin, 0, slotMargin, 0);
		params4.addRule(RelativeLayout.LEFT_OF, toolSlotFour.getId());
		params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(slotWidth, slotHeight);
		params5.setMargins(slotMargin, 0, slotMargin, 0);
		params5.addRule(RelativeLayout.LEFT_OF, slotAnchor.getId());
		params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(0, 0);
		params6.addRule(RelativeLayout.CENTER_IN_PARENT);
		params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		// The three buttons sit halfSlot + buttonLift above the row's bottom, so they clear the
		// hidden part of the row and show fully.
		params7.setMargins(slotMargin, 0, slotMargin, halfSlot + buttonLift);
		params7.addRule(RelativeLayout.RIGHT_OF, slotAnchor.getId());
		params7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		params8.setMargins(slotMargin, 0, slotMargin, halfSlot + buttonLift);
		params8.addRule(RelativeLayout.RIGHT_OF, newPageButton.getId());
		params8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		params9.setMargins(slotMargin, 0, slotMargin, halfSlot + buttonLift);
		params9.addRule(RelativeLayout.RIGHT_OF, saveButton.getId());
		params9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, drawingHeight);
		// The drawing view is placed above the slot row and the colour panel above the drawing
		// view, so the panel stacks from the bottom up. The banner is aligned to the top on its
		// own.
		params10.addRule(RelativeLayout.ABOVE, slots.getId());
		RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, toolbarHeight);
		params11.addRule(RelativeLayout.ABOVE, drawingView.getId());
		RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params12.addRule(RelativeLayout.CENTER_IN_PARENT);

		drawPanel.setLayoutParams(params);
		slots.setLayoutParams(params1);
		toolSlotOne.setLayoutParams(params2);
		toolSlotThree.setLayoutParams(params3);
		toolSlotTwo.setLayoutParams(params4);
		toolSlotFour.setLayoutParams(params5);
		slotAnchor.setLayoutParams(params6);
		newPageButton.setLayoutParams(params7);
		saveButton.setLayoutParams(params8);
		galleryButton.setLayoutParams(params9);
		drawingView.setLayoutParams(params10);
		colorPanel.setLayoutParams(params11);
		colorRecycler.setLayoutParams(params12);

		colorPanel.addView(colorRecycler);
		slots.addView(toolSlotOne);
		slots.addView(toolSlotThree);
		slots.addView(toolSlotTwo);
		slots.addView(toolSlotFour);
		slots.addView(slotAnchor);
		slots.addView(newPageButton);
		slots.addView(saveButton);
		slots.addView(galleryButton);

		drawPanel.addView(slots);
		drawPanel.addView(drawingView);
		drawPanel.addView(colorPanel);
		if (topAdView != null) {
			drawPanel.addView(topAdView);
		}
		rootLayout.addView(drawPanel);
	}

	public void buildExitDialog() {
		// On a 1080 px width: buttons 450 by 150, banner 900 by 750, and a dialog 900 by 900, so
		// banner and buttons fill the square exactly.
		int buttonHeight = GameState.screenWidth * 5 / 36;
		int dialogWidth = buttonHeight * 6;
		int bannerHeight = buttonHeight * 5;
		int buttonWidth = dialogWidth / 2;
		dialogSize = dialogWidth;

		exitDialog = new Dialog(this);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		ViewGroup dialogLayout = new RelativeLayout(this);

		ImageView exitButton = new ImageView(this);
		exitButton.setId(101);
		exitButton.setPadding(0, 0, 0, 0);
		exitButton.setImageBitmap(BannerController.noImage);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit button counts one more refusal under NO_COUNT and closes the activity.
				incrementNoCount();
				MainActivity.this.finish();
			}
		});

		ImageView rateButton = new ImageView(this);
		rateButton.setId(102);
		rateButton.setPadding(0, 0, 0, 0);
		rateButton.setImageBitmap(BannerController.yesImage);
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The open button and the banner both store CHOICE_TYPE 1, finish this activity,
				// and open BannerController.targetUrl.
				saveChoiceType(1);
				MainActivity.this.finish();
				Intent marketIntent = new Intent();
				marketIntent.setAction(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse(BannerController.targetUrl));
				startActivity(marketIntent);
			}
		});

		ImageView bannerImage = new ImageView(this);
		bannerImage.setId(103);
		bannerImage.setImageBitmap(BannerController.mainImage);
		bannerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveChoiceType(1);
				MainActivity.this.finish();
				Intent marketIntent = new Intent();
				marketIntent.setAction(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse(BannerController.targetUrl));
				startActivity(marketIntent);
			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dialogWidth, dialogWidth);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(dialogWidth, bannerHeight);
		params1.setMargins(0, 0, 0, 0);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		params2.setMargins(0, 0, 0, 0);
		params2.addRule(RelativeLayout.BELOW, bannerImage.getId());
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		params3.setMargins(0, 0, 0, 0);
		params3.addRule(RelativeLayout.BELOW, bannerImage.getId());
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		dialogLayout.setLayoutParams(params);
		bannerImage.setLayoutParams(params1);
		exitButton.setLayoutParams(params2);
		rateButton.setLayoutParams(params3);

		dialogLayout.addView(bannerImage);
		dialogLayout.addView(exitButton);
		dialogLayout.addView(rateButton);
		exitDialog.setContentView(dialogLayout);
		exitDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
	}

	public void resumeGameMusic() {
		if (gameMusic != null) {
			// A player that is already playing is left alone, and a muted game never starts it.
			if (!gameMusic.isPlaying()) {
				if (!GameState.muted) {
					gameMusic.start();
				}
			}
		}
	}

	/**
	 * This creates a square board the full screen width, centred; resizeBoard reshapes it
	 * later.
	 */
	public void buildGridPanel() {
		gridContainer = new RelativeLayout(this);
		GameState.boardSize = GameState.screenWidth;

		gridLayout = new GridLayout(this);
		gridLayout.setId(301);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		int panelSize = GameState.boardSize;
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(panelSize, panelSize);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);

		gridContainer.setLayoutParams(params);
		gridLayout.setLayoutParams(params1);
		gridContainer.addView(gridLayout);
		rootLayout.addView(gridContainer);
	}

	public void resumeMenuMusic() {
		if (menuMusic != null) {
			if (!menuMusic.isPlaying()) {
				if (!GameState.muted) {
					menuMusic.start();
				}
			}
		}
	}

	public void buildGridView() {
		int bottomPad = 0;
		// On 1080 px the grid gap is 54 px both across and down.
		int gap = GameState.screenWidth / 20;
		if (!adsRemoved) {
			float scale = displayMetrics.density;
			if (GameState.screenHeight / scale > 720)
				bottomPad = (int) Math.ceil(scale * 90);
			else
				bottomPad = (int) Math.ceil(scale * 50);
		}
		objectGrid = new GridView(this);
		// AUTO_FIT sets the column count from the item width the adapter gives and the spacing.
		objectGrid.setNumColumns(GridView.AUTO_FIT);
		objectGrid.setGravity(Gravity.CENTER);
		objectGrid.setHorizontalSpacing(gap);
		objectGrid.setVerticalSpacing(gap);
		objectGrid.setFastScrollEnabled(true);
		objectGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The clicked position goes through showNewPageDialog to loadPageImage,
						// which uses it straight as an index into GameState.cardImageIds. The
						// adapter's order must match that array.
						showNewPageDialog(position);
					}
				});

		objectGridAdapter = new ImageGridAdapter(this);
		objectGrid.setAdapter(objectGridAdapter);
		objectGrid.setBackgroundDrawable(getResources().getDrawable(2131230804));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, GameState.screenHeight
				- bottomPad);
		objectGrid.setLayoutParams(params);
		rootLayout.addView(objectGrid);
	}

	public void refreshQuizImages() {
		// Clears the right and wrong marks from the previous round before new pictures load.
		quizHintOne.setVisibility(View.INVISIBLE);
		quizHintTwo.setVisibility(View.INVISIBLE);
		quizHintThree.setVisibility(View.INVISIBLE);
		quizHintFour.setVisibility(View.INVISIBLE);
		// 1, 2 or 3 picks the building, vehicle or tool set at random for this round.
		int puzzleType = random.nextInt(3) + 1;
		// quizSounds and itemPool are switched together. playItemTask plays the answer's soundId
		// on itemPool, and a SoundPool id is only valid in the pool that loaded it.
		if (puzzleType == 1) {
			GameState.quizSounds = GameState.buildingSounds;
			GameState.itemPool = GameState.buildingPool;
		} else if (puzzleType == 2) {
			GameState.quizSounds = GameState.vehicleSounds;
			GameState.itemPool = GameState.vehiclePool;
		} else if (puzzleType == 3) {
			GameState.quizSounds = GameState.toolSounds;
			GameState.itemPool = GameState.toolPool;
		}
		// Draws four indices again until all four are different. The chosen list must hold at
		// least four items, or this loop cannot end.
		do {
			GameState.quizIndexOne = random.nextInt(GameState.quizSounds.size());
			GameState.quizIndexTwo = random.nextInt(GameState.quizSounds.size());
			GameState.quizIndexThree = random.nextInt(GameState.quizSounds.size());
			GameState.quizIndexFour = random.nextInt(GameState.quizSounds.size());
		} while (GameState.quizIndexOne == GameState.quizIndexTwo
				|| GameState.quizIndexOne == GameState.quizIndexThree
				|| GameState.quizIndexOne == GameState.quizIndexFour
				|| GameState.quizIndexTwo == GameState.quizIndexThree
				|| GameState.quizIndexTwo == GameState.quizIndexFour
				|| GameState.quizIndexThree == GameState.quizIndexFour);

		// Glide loads each item's picture resource (id) into its slot asynchronously, so the
		// pictures may appear a moment after the prompt starts.
		Glide.with(this)
				.load(GameState.quizSounds.get(GameState.quizIndexOne).id)
				.into(quizImageOne);
		Glide.with(this)
				.load(GameState.quizSounds.get(GameState.quizIndexTwo).id)
				.into(quizImageTwo);
		Glide.with(this)
				.load(GameState.quizSounds.get(GameState.quizIndexThree).id)
				.into(quizImageThree);
		Glide.with(this)
				.load(GameState.quizSounds.get(GameState.quizIndexFour).id)
				.into(quizImageFour);
		// correctSlot 1 to 4 picks which of the four shown items is the answer. answerIndex takes
		// that item's list index, which onTouch compares with each slot's index.
		int correctSlot = random.nextInt(4) + 1;
		if (correctSlot == 1) {
			GameState.answerIndex = GameState.quizIndexOne;
		} else if (correctSlot == 2) {
			GameState.answerIndex = GameState.quizIndexTwo;
		} else if (correctSlot == 3) {
			GameState.answerIndex = GameState.quizIndexThree;
		} else if (correctSlot == 4) {
			GameState.answerIndex = GameState.quizIndexFour;
		}
		// The "which one is" prompt plays first, and the target's name follows after loadDelay
		// through playItemTask.
		GameState.effectPool.play(GameState.whichOneIsSound, 1.0f, 1.0f, 0, 0, 1.0f);
		handler.postDelayed(playItemTask, GameState.loadDelay);
	}

	public void initAds() {
		if (adsRemoved) {
			return;
		}
		// The empty completion listener means nothing waits for the SDK to start; the first
		// interstitial load is asked for right after.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus status) {
			}
		});
		loadInterstitialAd();
	}

	public void startIdleAnimations() {
		// The truck shake starts after 4000 ms, and the scale and move loops after 3000 ms.
		handler.postDelayed(shakeTruckLoop, truckShakeDelay);
		handler.postDelayed(scaleUpLoop, scaleGap);
		handler.postDelayed(moveUpLoop, scaleGap);
	}

	/**
	 * Builds one page per item of GameState.currentSounds. getCount reads the list each time it is
	 * called, so the list must not change while this adapter is in use.
	 */
	private class PagerItemAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return GameState.currentSounds.size();
		}

		@Override
		public Object instantiateItem(View parent, final int index) {
			// Each picture fills nine tenths of the pager height, for example 918 * 9 / 10 = 826
			// px square on a 1080 px wide screen.
			int innerSize = (GameState.pagerHeight * 9) / 10;
			ViewGroup wrapper = new RelativeLayout(MainActivity.this);
			SoundItem currentItem = GameState.currentSounds.get(index);
			ImageView soundImage = new ImageView(MainActivity.this);

			Glide.with(MainActivity.this)
					.load(currentItem.id).into(soundImage);
			soundImage.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The item's own sound plays only when the finger lifts. Returning true for
					// every event keeps this view getting the rest of the gesture.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						playToolSound(index);
					}
					return true;
				}
			});

			RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			wrapperParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					innerSize, innerSize);
			imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			wrapper.setLayoutParams(wrapperParams);
			soundImage.setLayoutParams(imageParams);
			wrapper.addView(soundImage);
			((ViewPager) parent).addView(wrapper, 0);
			return wrapper;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the wrapper view itself as the page key, so a page matches
			// only when it is that same view.
			return view == object;
		}

		@Override
		public void destroyItem(View parent, int index, Object view) {
			((ViewPager) parent).removeView((ViewGroup) view);
		}
	}

	public void buildPagerPanel() {
		pagerPanel = new RelativeLayout(this);
		int screenHeight = GameState.screenHeight;
		int screenWidth = GameState.screenWidth;
		// On 1080 by 1920: pagerTop 160, pager 918 wide, barHeight 137, buttons 119 and margins
		// 27.
		int pagerTop = screenHeight / 12;
		GameState.pagerHeight = GameState.pagerWidth = (screenWidth * 17) / 20;
		// Screens whose height-to-width ratio is at most 1.4 get a shorter pager, 13/20 of the
		// width instead of 17/20. For 1536 by 2048 (ratio 1.33) that is 998 instead of 1305.
		if (GameState.aspectRatio <= 1.4) {
			GameState.pagerHeight = (screenWidth * 13) / 20;
		}
		int panelSize = GameState.pagerWidth;
		int pagerPad = panelSize / 20;
		int barHeight = screenHeight / 14;
		int buttonSize = (barHeight * 7) / 8;
		int buttonMargin = screenWidth / 40;

		pagerBarLayout = new RelativeLayout(this);
		pagerBarLayout.setId(201);
		pagerBarLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.white_button2));

		prevPageButton = new ImageView(this);
		prevPageButton.setId(202);
		prevPageButton.setImageResource(2131230910);
		prevPageButton.setOnTouchListener(this);

		nextPageButton = new ImageView(this);
		nextPageButton.setId(203);
		nextPageButton.setImageResource(2131230980);
		nextPageButton.setOnTouchListener(this);

		playItemButton = new ImageView(this);
		playItemButton.setId(204);
		playItemButton.setImageResource(2131230977);
		playItemButton.setOnTouchListener(this);

		itemPager = new ViewPager(this);
		itemPager.setId(205);
		itemPager.setPadding(pagerPad, 0, pagerPad, 0);
		itemPager.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.white_button));
		itemPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float offset, int offsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageSelected(int pos) {
						titleText.setText(GameState.currentSounds
								.get(pos).name);
						updateHintVisibility(GameState.currentSounds
								.get(pos));
						playItemSound(pos);
						if (pos == GameState.currentSounds.size() - 1) {
							nextPageButton.setVisibility(View.GONE);
						} else {
							nextPageButton.setVisibility(View.VISIBLE);
						}
						if (pos == 0) {
							prevPageButton.setVisibility(View.GONE);
						} else {
							prevPageButton.setVisibility(View.VISIBLE);
						}
					}
				});

		RelativeLayout.LayoutParams outerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(
				GameState.pagerWidth, GameState.pagerHeight);
		// The pager hangs pagerTop below the top of the panel, and the arrow bar is placed just
		// below it at the same width.
		pagerParams.setMargins(0, pagerTop, 0, 0);
		pagerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		pagerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
				panelSize, barHeight);
		barParams.addRule(RelativeLayout.BELOW, itemPager.getId());
		barParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams prevParams = new RelativeLayout.LayoutParams(
				buttonSize, buttonSize);
		prevParams.setMargins(buttonMargin, 0, 0, 0);
		prevParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		prevParams.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(
				buttonSize, buttonSize);
		nextParams.setMargins(0, 0, buttonMargin, 0);
		nextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		nextParams.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(
				buttonSize, buttonSize);
		playParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		pagerPanel.setLayoutParams(outerParams);
		itemPager.setLayoutParams(pagerParams);
		pagerBarLayout.setLayoutParams(barParams);
		prevPageButton.setLayoutParams(prevParams);
		nextPageButton.setLayoutParams(nextParams);
		playItemButton.setLayoutParams(playParams);

		pagerBarLayout.addView(prevPageButton);
		pagerBarLayout.addView(nextPageButton);
		pagerBarLayout.addView(playItemButton);
		pagerPanel.addView(itemPager);
		pagerPanel.addView(pagerBarLayout);
		rootLayout.addView(pagerPanel);
	}

	/**
	 * Each loop reschedules itself, so clearing the view animation alone would not stop it; every
	 * loop runnable is removed as well. This also stops the last stream id held in lastStreamId.
	 */
	public void stopAnimations() {
		GameState.effectPool.stop(GameState.lastStreamId);
		vehicleImage.clearAnimation();
		optionButtonD.clearAnimation();
		optionButtonE.clearAnimation();
		diggerImage.clearAnimation();
		handler.removeCallbacks(shakeVehicleOnce);
		handler.removeCallbacks(shakeTruckLoop);
		handler.removeCallbacks(scaleUpLoop);
		handler.removeCallbacks(scaleDownTask);
		handler.removeCallbacks(moveUpLoop);
		handler.removeCallbacks(moveDownLoop);
		handler.removeCallbacks(diggerShakeLoop);
	}

	public void buildPreviewDialog() {
		// The dialog is half the screen width square. showPreviewDialog reapplies this size to the
		// window after each show.
		zoomDialogSize = GameState.screenWidth / 2;
		previewDialog = new Dialog(this);
		previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewGroup previewLayout = new RelativeLayout(this);
		previewImage = new ImageView(this);
		previewImage.setId(701);
		// Loads the odd-level picture ahead of time. showPreviewDialog reloads the right one for
		// the current level.
		Glide.with(this).load(2131230936).into(previewImage);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				zoomDialogSize, zoomDialogSize);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				zoomDialogSize, zoomDialogSize);
		params1.setMargins(0, 0, 0, 0);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		previewLayout.setLayoutParams(params);
		previewImage.setLayoutParams(params1);
		previewLayout.addView(previewImage);
		previewDialog.setContentView(previewLayout);
		previewDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// The dialog cannot be cancelled with back or an outside touch; only dismissPreview closes
		// it.
		previewDialog.setCancelable(false);
	}

	public void selectDefaultTool() {
		// Lowering first uses the old selectedTool, and raising uses the new one. The order is
		// needed because both helpers read that field.
		lowerToolSlot();
		GameState.selectedTool = 1;
		raiseToolSlot();
		// Back to the second slot's setting: the medium stroke, with eraser mode off.
		GameState.selectedSize = GameState.mediumStroke;
		GameState.eraserSelected = false;
	}

	public void buildMenuPanel() {
		menuPanel = new RelativeLayout(this);
		int screenHeight = GameState.screenHeight;
		int screenWidth = GameState.screenWidth;
		// On 1920 px tall and 1080 px wide: title 174 high, buttons 240 square, a 108 px gap each
		// side of the centre and 60 px between rows.
		int titleHeight = screenHeight / 11;
		int titleWidth = titleHeight * 5 * 18;
		int titleTop = screenHeight / 24;
		int titleBottom = screenHeight / 36;
		int buttonGap = screenWidth / 10;
		int rowGap = screenHeight / 32;
		int buttonSize = screenHeight / 8;

		titleImage = new ImageView(this);
		titleImage.setId(1);
		titleImage.setImageResource(2131230909);

		buildingsButton = new ImageView(this);
		buildingsButton.setId(2);
		buildingsButton.setImageResource(2131230986);
		buildingsButton.setOnTouchListener(this);

		vehiclesButton = new ImageView(this);
		vehiclesButton.setId(3);
		vehiclesButton.setImageResource(2131230984);
		vehiclesButton.setOnTouchListener(this);

		toolsButton = new ImageView(this);
		toolsButton.setId(4);
		toolsButton.setImageResource(2131230987);
		toolsButton.setOnTouchListener(this);

		memoryButton = new ImageView(this);
		memoryButton.setId(5);
		memoryButton.setImageResource(2131230985);
		memoryButton.setOnTouchListener(this);

		quizButton = new ImageView(this);
		quizButton.setId(6);
		quizButton.setImageResource(2131230982);
		quizButton.setOnTouchListener(this);

		drawButton = new ImageView(this);
		drawButton.setId(7);
		drawButton.setImageResource(2131230983);
		drawButton.setOnTouchListener(this);

		ImageView centerAnchor = new ImageView(this);
		centerAnchor.setId(8);

		// centerAnchor is a zero-size view centred under the title. Left-column buttons sit to its
		// left and right-column buttons to its right, and each row is placed below the button
		// above it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(titleWidth, titleHeight);
		params1.setMargins(0, titleTop, 0, titleBottom);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(0, 0);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params2.addRule(RelativeLayout.BELOW, titleImage.getId());
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		params3.setMargins(0, 0, buttonGap, rowGap);
		params3.addRule(RelativeLayout.LEFT_OF, centerAnchor.getId());
		params3.addRule(RelativeLayout.BELOW, titleImage.getId());
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		params4.setMargins(buttonGap, 0, 0, rowGap);
		params4.addRule(RelativeLayout.RIGHT_OF, centerAnchor.getId());
		params4.addRule(RelativeLayout.BELOW, titleImage.getId());
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		params5.setMargins(0, 0, buttonGap, rowGap);
		params5.addRule(RelativeLayout.LEFT_OF, centerAnchor.getId());
		params5.addRule(RelativeLayout.BELOW, buildingsButton.getId());
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		params6.setMargins(buttonGap, 0, 0, rowGap);
		params6.addRule(RelativeLayout.RIGHT_OF, centerAnchor.getId());
		params6.addRule(RelativeLayout.BELOW, vehiclesButton.getId());
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		params7.setMargins(0, 0, buttonGap, 0);
		params7.addRule(RelativeLayout.LEFT_OF, centerAnchor.getId());
		params7.addRule(RelativeLayout.BELOW, toolsButton.getId());
		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		params8.setMargins(buttonGap, 0, 0, 0);
		params8.addRule(RelativeLayout.RIGHT_OF, centerAnchor.getId());
		params8.addRule(RelativeLayout.BELOW, memoryButton.getId());

		menuPanel.setLayoutParams(params);
		titleImage.setLayoutParams(params1);
		centerAnchor.setLayoutParams(params2);
		buildingsButton.setLayoutParams(params3);
		vehiclesButton.setLayoutParams(params4);
		toolsButton.setLayoutParams(params5);
		memoryButton.setLayoutParams(params6);
		quizButton.setLayoutParams(params7);
		drawButton.setLayoutParams(params8);

		menuPanel.addView(titleImage);
		menuPanel.addView(centerAnchor);
		menuPanel.addView(buildingsButton);
		menuPanel.addView(vehiclesButton);
		menuPanel.addView(toolsButton);
		menuPanel.addView(memoryButton);
		menuPanel.addView(quizButton);
		menuPanel.addView(drawButton);
		rootLayout.addView(menuPanel);
	}

	public void playRandomNo() {
		// Unlike playRandomPraise, this leaves quiz taps open, so after a wrong pick the child can
		// try another slot at once.
		int index = random.nextInt(3);
		int soundRes;
		if (index == 0) {
			soundRes = GameState.noShortSound;
		} else if (index == 1) {
			soundRes = GameState.noSound2;
		} else {
			soundRes = GameState.noSound3;
		}
		GameState.effectPool.play(soundRes, 1.0f, 1.0f, 0, 0, 1.0f);
	}

	/**
	 * pageIndex -1 means a blank page; otherwise it is a gallery page index. Yes saves first and
	 * replaces only once saved, no replaces without saving, and cancel keeps the current drawing.
	 */
	public void showNewPageDialog(final int pageIndex) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.new_page_question)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setNeutralButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (pageIndex >= 0) {
									loadPageImage(pageIndex);
								} else {
									drawingView.resetPage();
								}
							}
						})
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Without a save the drawing stays.
								if (!saveDrawing()) return;
								if (pageIndex >= 0) {
									loadPageImage(pageIndex);
								} else {
									drawingView.resetPage();
								}
							}
						});
		builder.create().show();
	}

	public void buildQuizPanel() {
		quizPanel = new RelativeLayout(this);
		int screenWidth = GameState.screenWidth;

		// On 1080 px wide: cells 468 square, pictures and marks 432 square, padding 36 and 72.
		int imageSize = (screenWidth * 12) / 30;
		int largeSlot = (screenWidth * 13) / 30;
		int pad1 = (screenWidth * 1) / 30;
		int pad2 = (screenWidth * 2) / 30;

		quizSlotOne = new RelativeLayout(this);
		quizSlotOne.setId(401);
		quizSlotOne.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.white_button3));

		quizSlotTwo = new RelativeLayout(this);
		quizSlotTwo.setId(402);
		quizSlotTwo.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.white_button3));

		quizSlotThree = new RelativeLayout(this);
		quizSlotThree.setId(403);
		quizSlotThree.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.white_button3));

		quizSlotFour = new RelativeLayout(this);
		quizSlotFour.setId(404);
		quizSlotFour.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.white_button3));

		quizImageOne = new ImageView(this);
		quizImageOne.setId(405);
		quizImageOne.setOnTouchListener(this);

		quizImageTwo = new ImageView(this);
		quizImageTwo.setId(406);
		quizImageTwo.setOnTouchListener(this);

		quizImageThree = new ImageView(this);
		quizImageThree.setId(407);
		quizImageThree.setOnTouchListener(this);

		quizImageFour = new ImageView(this);
		quizImageFour.setId(408);
		quizImageFour.setOnTouchListener(this);

		quizHintOne = new ImageView(this);
		quizHintOne.setId(409);
		quizHintOne.setVisibility(View.INVISIBLE);
		quizHintOne.setOnTouchListener(this);

		quizHintTwo = new ImageView(this);
		quizHintTwo.setId(410);
		quizHintTwo.setVisibility(View.INVISIBLE);
		quizHintTwo.setOnTouchListener(this);

		quizHintThree = new ImageView(this);
		quizHintThree.setId(411);
		quizHintThree.setVisibility(View.INVISIBLE);
		quizHintThree.setOnTouchListener(this);

		quizHintFour = new ImageView(this);
		quizHintFour.setId(412);
		quizHintFour.setVisibility(View.INVISIBLE);
		quizHintFour.setOnTouchListener(this);

		ImageView quizMessage = new ImageView(this);
		quizMessage.setId(413);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// quizMessage is a zero-size view at the centre. The four cells are placed above-left,
		// above-right, below-left and below-right of it.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(0, 0);
		params1.setMargins(pad1, pad2, pad1, 0);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(largeSlot, largeSlot);
		params2.addRule(RelativeLayout.ABOVE, quizMessage.getId());
		params2.addRule(RelativeLayout.LEFT_OF, quizMessage.getId());
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(largeSlot, largeSlot);
		params3.addRule(RelativeLayout.ABOVE, quizMessage.getId());
		params3.addRule(RelativeLayout.RIGHT_OF, quizMessage.getId());
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(largeSlot, largeSlot);
		params4.addRule(RelativeLayout.BELOW, quizMessage.getId());
		params4.addRule(RelativeLayout.LEFT_OF, quizMessage.getId());
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(largeSlot, largeSlot);
		params5.addRule(RelativeLayout.BELOW, quizMessage.getId());
		params5.addRule(RelativeLayout.RIGHT_OF, quizMessage.getId());
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(imageSize, imageSize);
		params6.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(imageSize, imageSize);
		params7.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(imageSize, imageSize);
		params8.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(imageSize, imageSize);
		params9.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(imageSize, imageSize);
		params10.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(imageSize, imageSize);
		params11.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(imageSize, imageSize);
		params12.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(imageSize, imageSize);
		params13.addRule(RelativeLayout.CENTER_IN_PARENT);

		quizPanel.setLayoutParams(params);
		quizSlotOne.setLayoutParams(params2);
		quizSlotTwo.setLayoutParams(params3);
		quizSlotThree.setLayoutParams(params4);
		quizSlotFour.setLayoutParams(params5);
		quizImageOne.setLayoutParams(params6);
		quizImageTwo.setLayoutParams(params7);
		quizImageThree.setLayoutParams(params8);
		quizImageFour.setLayoutParams(params9);
		quizHintOne.setLayoutParams(params10);
		quizHintTwo.setLayoutParams(params11);
		quizHintThree.setLayoutParams(params12);
		quizHintFour.setLayoutParams(params13);
		quizMessage.setLayoutParams(params1);

		quizSlotOne.addView(quizImageOne);
		quizSlotTwo.addView(quizImageTwo);
		quizSlotThree.addView(quizImageThree);
		quizSlotFour.addView(quizImageFour);
		// Each mark is added after its picture, so it draws on top. Once visible it takes the
		// cell's touches, and onTouch has no case for ids 409 to 412, so a marked cell stops
		// answering until the next round hides the mark.
		quizSlotOne.addView(quizHintOne);
		quizSlotTwo.addView(quizHintTwo);
		quizSlotThree.addView(quizHintThree);
		quizSlotFour.addView(quizHintFour);
		quizPanel.addView(quizSlotOne);
		quizPanel.addView(quizSlotTwo);
		quizPanel.addView(quizSlotThree);
		quizPanel.addView(quizSlotFour);
		quizPanel.addView(quizMessage);
		rootLayout.addView(quizPanel);
	}

	public void buildRateDialog() {
		int screenWidth = GameState.screenWidth;
		int screenHeight = GameState.screenHeight;
		// On 1080 by 1920: popup 900 by 768, logo 192, prompt text 48 px, stars 109 with 10 px
		// padding, buttons 225 by 90 with 45 px text.
		int dialogWidth = ratePopupWidth = (screenWidth * 5) / 6;
		ratePopupHeight = (screenHeight * 2) / 5;
		int logoSize = ratePopupHeight / 4;
		int logoPad = logoSize / 5;
		int textMargin = screenWidth / 24;
		int promptTextSize = logoSize / 4;
		int starSize = (logoSize * 4) / 7;
		int starPad = starSize / 10;
		int btnW = dialogWidth / 4;
		int btnH = (btnW * 2) / 5;
		int btnGap = btnW / 3;
		int btnTextSize = btnH / 2;

		rateDialog = new Dialog(this);
		rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		ViewGroup layout = new RelativeLayout(this);
		layout.setBackgroundColor(getResources().getColor(R.color.white));

		ImageView rateImage = new ImageView(this);
		rateImage.setId(601);
		rateImage.setImageResource(2131230907);

		TextView promptText = new TextView(this);
		promptText.setId(602);
		promptText.setText(R.string.app_quit_title);
		promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, promptTextSize);
		promptText.setTextColor(getResources().getColor(
				R.color.ui_dark_gray));
		promptText.setGravity(Gravity.CENTER);

		rateStarOne = new ImageView(this);
		rateStarOne.setId(603);
		rateStarOne.setImageResource(2131230988);
		rateStarOne.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The star listeners act on every touch event, not only on lift, and always
				// consume it.
				updateRateStars(1);
				return true;
			}
		});

		rateStarTwo = new ImageView(this);
		rateStarTwo.setId(604);
		rateStarTwo.setImageResource(2131230988);
		rateStarTwo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				updateRateStars(2);
				return true;
			}
		});

		rateStarThree = new ImageView(this);
		rateStarThree.setId(605);
		rateStarThree.setImageResource(2131230988);
		rateStarThree.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				updateRateStars(3);
				return true;
			}
		});

		rateStarFour = new ImageView(this);
		rateStarFour.setId(606);
		rateStarFour.setImageResource(2131230988);
		rateStarFour.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				updateRateStars(4);
				return true;
			}
		});

		rateStarFive = new ImageView(this);
		rateStarFive.setId(607);
		rateStarFive.setImageResource(2131230988);
		rateStarFive.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				updateRateStars(5);
				return true;
			}
		});

		TextView rateButton = new TextView(this);
		rateButton.setId(608);
		rateButton.setText(R.string.yes);
		rateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
		rateButton.setTextColor(getResources()
				.getColor(R.color.white));
		rateButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rate_blue_button));
		rateButton.setGravity(Gravity.CENTER);
		rateButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Without a star chosen the rate button ignores the touch. Like the stars, it
				// reacts to the first event of a touch, not to the lift.
				if (rateChoice == 0) {
					return false;
				}
				saveRateType(2);
				// Four or five stars open the app's store page, built from
				// BannerController.marketPrefix and appPackage. One to three stars only show the
				// thank-you toast. Either way RATE_TYPE 2 stops later prompts.
				if (rateChoice > 3) {
					Intent marketIntent = new Intent();
					marketIntent.setAction(Intent.ACTION_VIEW);
					marketIntent.setData(Uri.parse(BannerController.marketPrefix
							+ BannerController.appPackage));
					startActivity(marketIntent);
				} else {
					showSuccessToast();
				}
				rateDialog.dismiss();
				return true;
			}
		});

		TextView dismissButton = new TextView(this);
		dismissButton.setId(609);
		dismissButton.setText(R.string.later);
		dismissButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
		dismissButton.setTextColor(getResources()
				.getColor(R.color.white));
		dismissButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rate_gray_button));
		dismissButton.setGravity(Gravity.CENTER);
		dismissButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				saveRateType(0);
				rateDialog.dismiss();
				return true;
			}
		});

		TextView cancelButton = new TextView(this);
		cancelButton.setId(610);
		cancelButton.setText(R.string.no);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
		cancelButton.setTextColor(getResources()
				.getColor(R.color.white));
		cancelButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rate_gray_button));
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				saveRateType(1);
				rateDialog.dismiss();
				return true;
			}
		});

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ratePopupWidth, ratePopupHeight);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				logoSize, logoSize);
		imageParams.setMargins(0, logoPad, 0, 0);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.setMargins(textMargin, logoPad, textMargin, logoPad);
		textParams.addRule(RelativeLayout.BELOW, rateImage.getId());
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Star three is centred under the prompt. Four and five chain to its right, and two and
		// one to its left.
		RelativeLayout.LayoutParams star3Params = new RelativeLayout.LayoutParams(
				starSize, starSize);
		star3Params.setMargins(starPad, 0, starPad, 0);
		star3Params.addRule(RelativeLayout.BELOW, promptText.getId());
		star3Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams star4Params = new RelativeLayout.LayoutParams(
				starSize, starSize);
		star4Params.setMargins(0, 0, starPad, 0);
		star4Params.addRule(RelativeLayout.BELOW, promptText.getId());
		star4Params.addRule(RelativeLayout.RIGHT_OF, rateStarThree.getId());
		RelativeLayout.LayoutParams star5Params = new RelativeLayout.LayoutParams(
				starSize, starSize);
		star5Params.setMargins(0, 0, 0, 0);
		star5Params.addRule(RelativeLayout.BELOW, promptText.getId());
		star5Params.addRule(RelativeLayout.RIGHT_OF, rateStarFour.getId());
		RelativeLayout.LayoutParams star2Params = new RelativeLayout.LayoutParams(
				starSize, starSize);
		star2Params.setMargins(starPad, 0, 0, 0);
		star2Params.addRule(RelativeLayout.BELOW, promptText.getId());
		star2Params.addRule(RelativeLayout.LEFT_OF, rateStarThree.getId());
		RelativeLayout.LayoutParams star1Params = new RelativeLayout.LayoutParams(
				starSize, starSize);
		star1Params.setMargins(0, 0, 0, 0);
		star1Params.addRule(RelativeLayout.BELOW, promptText.getId());
		star1Params.addRule(RelativeLayout.LEFT_OF, rateStarTwo.getId());
		// The later button is centred along the bottom; no sits to its left and yes to its right.
		RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
				btnW, btnH);
		cancelParams.setMargins(0, 0, 0, btnTextSize);
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cancelParams.addRule(RelativeLayout.LEFT_OF, dismissButton.getId());
		RelativeLayout.LayoutParams dismissParams = new RelativeLayout.LayoutParams(
				btnW, btnH);
		dismissParams.setMargins(btnGap, 0, btnGap, btnTextSize);
		dismissParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dismissParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams rateParams = new RelativeLayout.LayoutParams(
				btnW, btnH);
		rateParams.setMargins(0, 0, 0, btnTextSize);
		rateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rateParams.addRule(RelativeLayout.RIGHT_OF, dismissButton.getId());

		layout.setLayoutParams(layoutParams);
		rateImage.setLayoutParams(imageParams);
		promptText.setLayoutParams(textParams);
		rateStarOne.setLayoutParams(star1Params);
		rateStarTwo.setLayoutParams(star2Params);
		rateStarThree.setLayoutParams(star3Params);
		rateStarFour.setLayoutParams(star4Params);
		rateStarFive.setLayoutParams(star5Params);
		rateButton.setLayoutParams(rateParams);
		dismissButton.setLayoutParams(dismissParams);
		cancelButton.setLayoutParams(cancelParams);

		layout.addView(rateImage);
		layout.addView(promptText);
		layout.addView(rateStarOne);
		layout.addView(rateStarTwo);
		layout.addView(rateStarThree);
		layout.addView(rateStarFour);
		layout.addView(rateStarFive);
		layout.addView(cancelButton);
		layout.addView(dismissButton);
		layout.addView(rateButton);
		rateDialog.setContentView(layout);
		rateDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
	}

	/**
	 * This returns true only when an ad was handed over to show; navigation is then left to
	 * titleBehindAdTask. With no ad loaded, it starts a load and returns false so the caller
	 * navigates at once.
	 */
	public boolean showInterstitial() {
		if (adsRemoved) return false;
		if (interstitialAd != null) {
			interstitialAd.show(this);
			return true;
		}
		loadInterstitialAd();
		return false;
	}

	/**
	 * onCreate reads BUY, and any value above 0 turns ads off for the session.
	 */
	public int getBuyCount() {
		prefs = getSharedPreferences("SCORE", MODE_PRIVATE);
		return prefs.getInt("BUY", 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the result; no request code is acted on here.
		Log.d("", "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
	}

	@Override
	public void onBackPressed() {
		// On the title, back shows or hides the exit dialog when it exists and ads are on.
		// Otherwise it shows the rate prompt once, if the user has never answered it and
		// PLAY_COUNT has reached ratePromptThreshold. Failing both, it does the default back
		// action.
		if (screenState == 0) {
			if (exitDialog != null && !adsRemoved) {
				if (exitDialog.isShowing()) {
					exitDialog.dismiss();
				} else {
					exitDialog.show();
					exitDialog.getWindow().setLayout(dialogSize, dialogSize);
				}
			} else if (!ratePromptShown && getRateType() == 0 && getPlayCount() >= ratePromptThreshold) {
				ratePromptShown = true;
				rateDialog.show();
				rateDialog.getWindow().setLayout(ratePopupWidth, ratePopupHeight);
			} else {
				super.onBackPressed();
			}
		} else if (screenState == 5) {
			// Back in the gallery returns to the drawing, not to the title.
			showDrawScreen();
		} else {
			// adReturnFlag 0 means titleBehindAdTask will switch to the title once the ad is
			// up.
			adReturnFlag = 0;
			if (!showInterstitial()) {
				showTitleScreen();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated layout must contain R.id.main and, when ads are on, R.id.adView.
		setContentView(R.layout.activity_main);
		rootLayout = (RelativeLayout) findViewById(R.id.main);
		if (getBuyCount() > 0) {
			adsRemoved = Boolean.TRUE;
		}
		if (getMuteState() > 0) {
			GameState.muted = true;
		} else
			GameState.muted = false;
		// A failure here leaves either player null. The pause and resume helpers check for null
		// before use.
		try {
			raiseVolume();
			menuMusic = MediaPlayer.create(this,
					R.raw._magicalcharms);
			menuMusic.setAudioStreamType(AudioManager.STREAM_MUSIC);
			gameMusic = MediaPlayer.create(this,
					R.raw._simonsays);
			gameMusic.setAudioStreamType(AudioManager.STREAM_MUSIC);
			gameMusic.setLooping(true);
		} catch (Exception e) {
		}
		initAds();
		// initSounds must run before every build method, because it sets GameState.screenWidth,
		// screenHeight, aspectRatio, displayMetrics and layerDrawables, which they read.
		initSounds();
		// Panels are added to rootLayout in this order, so later ones draw above earlier ones. The
		// header is built first because the show methods and the mute icon below use its views.
		buildHeader();
		buildMenuPanel();
		buildPagerPanel();
		buildGridPanel();
		buildQuizPanel();
		buildDrawPanel();
		buildGridView();
		buildPreviewDialog();
		buildRateDialog();
		// The icon is set only now, since buildHeader has just created muteIcon with the unmuted
		// picture.
		if (GameState.muted) {
			muteIcon.setImageResource(2131230942);
		} else {
			muteIcon.setImageResource(2131231025);
		}
		if (!adsRemoved) {
			if (GameState.aspectRatio >= 1.5) {
				isWideScreen = true;
			}

			// The BannerController starts loading the images and link the exit dialog shows.
			BannerController bannerController = new BannerController(this);
			bannerController.startLoading();
		}

		if (!adsRemoved) {
			bannerAdView = (AdView) rootLayout.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			bannerAdView.loadAd(adRequest);
		}
		// Shows the title with its music and animations, then counts this launch for the rate
		// prompt.
		showTitleScreen();
		incrementPlayCount();
		// The gallery-button shake is started only here, once per activity instance.
		handler.postDelayed(shakeButtonLoop, buttonShakeDelay);
	}

	public void loadInterstitialAd() {
		if (adsRemoved) return;
		InterstitialAd.load(this,
			adUnitId,
			new AdRequest.Builder().build(),
			new InterstitialAdLoadCallback() {
				@Override
				public void onAdFailedToLoad(LoadAdError adError) {
					// On failure the stored ad is cleared and a new load begins right away.
					Log.i("", adError.getMessage());
					interstitialAd = null;
					String.format("domain: %s, code: %d, message: %s",
							adError.getDomain(), adError.getCode(), adError.getMessage());
					loadInterstitialAd();
				}

				@Override
				public void onAdLoaded(InterstitialAd loadedAd) {
					// Storing the ad lets showInterstitial find it. The callbacks attached below
					// clear it again once it has been used.
					interstitialAd = loadedAd;
					Log.i("", "onAdLoaded");
					loadedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
						@Override
						public void onAdDismissedFullScreenContent() {
							// After the user closes the ad, the next one starts loading, so a
							// later back or exit can show one.
							interstitialAd = null;
							Log.d("TAG", "The ad was dismissed.");
							loadInterstitialAd();
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							interstitialAd = null;
							Log.d("TAG", "The ad failed to show.");
							loadInterstitialAd();
						}

						@Override
						public void onAdShowedFullScreenContent() {
							// titleBehindAdTask switches to the title only while adReturnFlag is
							// still 0, the value the back handlers set before calling
							// showInterstitial.
							handler.postDelayed(titleBehindAdTask, adDelayMs);
							Log.d("TAG", "The ad was shown.");
						}
					});
				}
			});
	}

	/**
	 * This frees the drawing and page bitmaps, both players and the sound pools, and drops the
	 * pending loops, before the activity goes.
	 */
	@Override
	public void onDestroy() {
		// Passing null removes every runnable and message still posted, so no loop touches the
		// views or pools after they are released.
		handler.removeCallbacksAndMessages(null);
		if (drawingView.baseBitmap != null)
			drawingView.baseBitmap.recycle();

		if (drawingView.overlayBitmap != null)
			drawingView.overlayBitmap.recycle();

		if (bitmap != null)
			bitmap.recycle();

		// The players and the four pools are released last, after the pending tasks are gone.
		menuMusic.release();
		gameMusic.release();
		GameState.buildingPool.release();
		GameState.vehiclePool.release();
		GameState.toolPool.release();
		GameState.effectPool.release();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both players pause whenever the activity leaves the foreground; onResume and onStart
		// resume the right one for the current screen.
		pauseMenuMusic();
		pauseGameMusic();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		case storageRequestCode:
			if ((grantResults.length > 0)
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				// On a grant the save runs again at once, so the user does not have to tap save a
				// second time.
				storagePermissionGranted = true;
				saveDrawing();
			} else {
				storagePermissionGranted = false;
				// After a denial this is false when the system will no longer show the request, so
				// the toast tells the user to allow storage in settings instead.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(
						this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					CharSequence text = getResources().getString(
							R.string.save_alert);
					int duration = Toast.LENGTH_LONG;
					Toast.makeText(getApplicationContext(), text, duration)
							.show();
				}
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// States 1 and 5 resume no music, so pager and gallery stay quiet after the app returns.
		if (screenState == 0) {
			resumeMenuMusic();
		} else if (screenState == 2 || screenState == 3 || screenState == 4) {
			resumeGameMusic();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (screenState == 0) {
			resumeMenuMusic();
		} else if (screenState == 2 || screenState == 3 || screenState == 4) {
			resumeGameMusic();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		pauseMenuMusic();
		pauseGameMusic();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Actions run only when the finger lifts. The method returns true for the other events of
		// a gesture, so the view keeps receiving them until ACTION_UP.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int viewId = v.getId();
			switch (viewId) {
			// With adReturnFlag 0, titleBehindAdTask brings up the title screen behind a shown
			// ad. With no ad ready, navigation happens at once.
			case 602:
				adReturnFlag = 0;
				if (!showInterstitial()) showTitleScreen();
				break;
			case 603:
				showRemoveAdsDialog();
				break;
			case 605:
				toggleMute();
				break;
			// A clip plays only when not muted. The stream id kept in lastStreamId lets
			// stopAnimations stop it.
			case 607:
				if (!GameState.muted) {
					GameState.lastStreamId = GameState.effectPool.play(
							GameState.excavatorSound,
							1.0f, 1.0f, 0, 0, 1.0f);
				}
				break;
			// The vehicle slides out at once and slides back in after slideInDelay. slideRunning
			// ends the truck shake loop, so the vehicle is not shaken while it is away.
			case 609:
				vehicleImage.clearAnimation();
				vehicleImage.setAnimation(toRightAnim);
				vehicleImage.startAnimation(toRightAnim);
				handler.postDelayed(shakeVehicleOnce, slideInDelay);
				if (!GameState.muted) {
					GameState.lastStreamId = GameState.effectPool.play(
							GameState.menuVehicleSound, 1.0f, 1.0f, 0, 0, 1.0f);
				}
				slideRunning = true;
				break;

			// Menu ids 2 to 4 pick the item set before showItemPager reads GameState.currentSounds.
			case 2:
				selectSoundSet(1);
				showItemPager();
				break;
			case 3:
				selectSoundSet(2);
				showItemPager();
				break;
			case 4:
				selectSoundSet(3);
				showItemPager();
				break;
			case 5:
				showMemoryGame();
				return true;
			case 6:
				showQuizMode();
				return true;
			case 7:
				showDrawScreen();
				return true;

			case 202:
				// The pager clamps out-of-range targets, and onPageSelected already hides the
				// arrow at each end, so these can be tapped safely at the edges.
				itemPager.setCurrentItem(itemPager.getCurrentItem() - 1, true);
				return true;
			case 203:
				itemPager.setCurrentItem(itemPager.getCurrentItem() + 1, true);
				return true;
			case 204:
				playItemSound(itemPager.getCurrentItem());
				return true;

			// A quiz answer counts only while quizTapsEnabled is true. It becomes true once the target
			// name has played (enableTouchTask) and false again after a right pick
			// (playRandomPraise). answerIndex holds the list index of the correct item.
			case 405:
				if (!GameState.quizTapsEnabled) {
					return false;
				}
				// A wrong pick leaves quizTapsEnabled true, so the child can try another slot. Only a
				// right pick moves on to the next round.
				if (GameState.answerIndex == GameState.quizIndexOne) {
					Glide.with(this).load(2131231029).into(quizHintOne);
					playRandomPraise();
				} else {
					Glide.with(this).load(2131230944).into(quizHintOne);
					playRandomNo();
				}
				quizHintOne.setVisibility(View.VISIBLE);
				return true;
			case 406:
				if (!GameState.quizTapsEnabled) {
					return false;
				}
				if (GameState.answerIndex == GameState.quizIndexTwo) {
					Glide.with(this).load(2131231029).into(quizHintTwo);
					playRandomPraise();
				} else {
					Glide.with(this).load(2131230944).into(quizHintTwo);
					playRandomNo();
				}
				quizHintTwo.setVisibility(View.VISIBLE);
				return true;
			case 407:
				if (!GameState.quizTapsEnabled) {
					return false;
				}
				if (GameState.answerIndex == GameState.quizIndexThree) {
					Glide.with(this).load(2131231029).into(quizHintThree);
					playRandomPraise();
				} else {
					Glide.with(this).load(2131230944).into(quizHintThree);
					playRandomNo();
				}
				quizHintThree.setVisibility(View.VISIBLE);
				return true;
			case 408:
				if (!GameState.quizTapsEnabled) {
					return false;
				}
				if (GameState.answerIndex == GameState.quizIndexFour) {
					Glide.with(this).load(2131231029).into(quizHintFour);
					playRandomPraise();
				} else {
					Glide.with(this).load(2131230944).into(quizHintFour);
					playRandomNo();
				}
				quizHintFour.setVisibility(View.VISIBLE);
				return true;

			// For the tool slots, the old slot is lowered, then selectedTool changes, then the new
			// slot is raised. Both helpers read selectedTool, so this order is required. Indices 0
			// to 3 map to toolSlotOne to toolSlotFour.
			case 502:
				lowerToolSlot();
				GameState.selectedTool = 0;
				raiseToolSlot();
				// The first slot stores size 0 instead of one of the stroke widths set in
				// initSounds.
				GameState.selectedSize = 0;
				GameState.eraserSelected = false;
				return true;
			case 503:
				lowerToolSlot();
				GameState.selectedTool = 1;
				raiseToolSlot();
				GameState.selectedSize = GameState.mediumStroke;
				GameState.eraserSelected = false;
				return true;
			case 504:
				lowerToolSlot();
				GameState.selectedTool = 2;
				raiseToolSlot();
				GameState.selectedSize = GameState.thinStroke;
				GameState.eraserSelected = false;
				return true;
			case 505:
				lowerToolSlot();
				GameState.selectedTool = 3;
				raiseToolSlot();
				GameState.selectedSize = GameState.thickStroke;
				// Only the fourth slot sets GameState.eraserSelected to true. Every other slot clears it.
				GameState.eraserSelected = true;
				return true;

			case 507:
				showNewPageDialog(-1);
				return true;
			case 508:
				showSaveDialog();
				return true;
			case 509:
				showGalleryScreen();
				// The flag stops shakeButtonLoop at its next run, so the button no longer shakes
				// once the gallery has been opened.
				galleryOpened = true;
				return true;
			}
		}
		return true;
	}

	/**
	 * MUTE above 0 means muted; onCreate turns it into GameState.muted.
	 */
	public int getMuteState() {
		prefs = getSharedPreferences("SCORE", MODE_PRIVATE);
		return prefs.getInt("MUTE", 0);
	}

	public int getCode() {
		prefs = getSharedPreferences("SCORE", MODE_PRIVATE);
		return prefs.getInt("CODE", 0);
	}

	/**
	 * 0 when the user has never answered the rate prompt or chose later.
	 */
	public int getRateType() {
		prefs = getSharedPreferences("SCORE", MODE_PRIVATE);
		return prefs.getInt("RATE_TYPE", 0);
	}

	public void initSounds() {
		GameState.buildingSounds = new ArrayList<>();
		GameState.vehicleSounds = new ArrayList<>();
		GameState.toolSounds = new ArrayList<>();
		// Each pool allows one stream at a time, so at most one clip plays per pool. Item clips,
		// effect clips and the vehicle sounds live in separate pools and can overlap each other.
		GameState.buildingPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		GameState.vehiclePool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		GameState.toolPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// load returns a sound id at once, while decoding goes on in the background; a clip can
		// only be heard once its load has finished.
		GameState.asphaltPaverItemSound = GameState.vehiclePool.load(this, R.raw._asphaltpaver, 1);
		GameState.backhoeItemSound = GameState.vehiclePool.load(this, R.raw._backhoe, 1);
		GameState.bulldozerItemSound = GameState.vehiclePool.load(this, R.raw._bulldozer, 1);
		GameState.concreteMixerItemSound = GameState.vehiclePool.load(this, R.raw._concretemixer, 1);
		GameState.dumpTruckItemSound = GameState.vehiclePool.load(this, R.raw._dumptruck, 1);
		GameState.excavatorItemSound = GameState.vehiclePool.load(this, R.raw._excavator, 1);
		GameState.forkliftItemSound = GameState.vehiclePool.load(this, R.raw._forklift, 1);
		GameState.trencherItemSound = GameState.vehiclePool.load(this, R.raw._trencher, 1);
		GameState.drillItemSound = GameState.toolPool.load(this, R.raw._drill, 1);
		GameState.handsawItemSound = GameState.toolPool.load(this, R.raw._handsaw, 1);
		GameState.hammerItemSound = GameState.toolPool.load(this, R.raw._hammer, 1);
		GameState.wrenchItemSound = GameState.toolPool.load(this, R.raw._wrench, 1);
		GameState.effectPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		GameState.whichOneIsSound = GameState.effectPool.load(this, R.raw._whichoneis,
				1);
		GameState.greatSound = GameState.effectPool.load(this, R.raw._great, 1);
		GameState.wellDoneSound = GameState.effectPool.load(this, R.raw._welldone, 1);
		GameState.greatJobSound = GameState.effectPool.load(this, R.raw._greatjob, 1);
		GameState.noShortSound = GameState.effectPool.load(this, R.raw._no_short, 1);
		GameState.noSound2 = GameState.effectPool.load(this, R.raw._no_2, 1);
		GameState.noSound3 = GameState.effectPool.load(this, R.raw._no_3, 1);
		GameState.flipSoundId = GameState.effectPool.load(this, R.raw._memory_flip, 1);
		GameState.matchSoundId = GameState.effectPool.load(this, R.raw._memory_correct, 1);
		GameState.winSoundId = GameState.effectPool.load(this, R.raw._memory_success, 1);
		GameState.excavatorSound = GameState.effectPool.load(this, R.raw._excavator, 1);
		GameState.truckSound = GameState.effectPool.load(this, R.raw._truck, 1);
		GameState.dumpTruckSound = GameState.effectPool.load(this, R.raw._dumptruck, 1);
		GameState.bulldozerSound = GameState.effectPool.load(this, R.raw._bulldozer, 1);
		GameState.diggerSound = GameState.effectPool.load(this, R.raw._digger, 1);

		// Called only after the three lists and pools above exist. Building sounds then become the
		// default set.
		populateItems();
		GameState.currentSounds = GameState.buildingSounds;
		GameState.randomChoice = random.nextInt(3);
		Display display = getWindowManager().getDefaultDisplay();
		// These are the display's current pixel size. The aspect ratio is height over width, for
		// example 1920 / 1080 = 1.78 in portrait.
		GameState.screenHeight = display.getHeight();
		GameState.screenWidth = display.getWidth();
		GameState.aspectRatio = (double) GameState.screenHeight / GameState.screenWidth;
		// On 1920 px tall: vehicle 331 by 160 and tool 369 by 213. selectSoundSet and
		// showTitleScreen apply these to vehicleImage.
		GameState.vehicleHeight = GameState.screenHeight / 12;
		GameState.vehicleWidth = (GameState.vehicleHeight * 29) / 14;
		GameState.toolHeight = GameState.screenHeight / 9;
		GameState.toolWidth = (GameState.toolHeight * 33) / 19;
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The font comes from the app's assets; buildHeader applies it to the title text.
		GameState.typeface = Typeface.createFromAsset(getAssets(), "Amatic-Bold.ttf");

		halfSizeOptions = new BitmapFactory.Options();
		halfSizeOptions.inSampleSize = 2;
		quarterSizeOptions = new BitmapFactory.Options();
		quarterSizeOptions.inSampleSize = 4;
		// Stroke widths come from the height: a 1920 px screen gives medium 96, thin 19, thick 160
		// and eraserRadius 80.
		GameState.mediumStroke = GameState.screenHeight / 20;
		GameState.thinStroke = GameState.screenHeight / 100;
		GameState.thickStroke = GameState.screenHeight / 12;
		GameState.selectedSize = GameState.mediumStroke;
		GameState.eraserRadius = GameState.thickStroke / 2;
		GameState.eraserSelected = false;
		// -1 means no tool is chosen yet. The slot helpers leave every slot in place for it, and
		// showDrawScreen picks the second slot on the first visit.
		GameState.selectedTool = -1;
		toRightAnim = AnimationUtils.loadAnimation(this, R.anim.to_right);
		fromLeftAnim = AnimationUtils.loadAnimation(this, R.anim.from_left);
		shakeDiggerAnim = AnimationUtils.loadAnimation(this, R.anim.shake_digger);
		shakeTruckAnim = AnimationUtils.loadAnimation(this, R.anim.shake_truck);
		shakeButtonAnim = AnimationUtils.loadAnimation(this, R.anim.shake_button);
		scaleUpAnim = AnimationUtils.loadAnimation(this, R.anim.scale_up);
		scaleDownAnim = AnimationUtils.loadAnimation(this, R.anim.scale_down);
		moveUpAnim = AnimationUtils.loadAnimation(this, R.anim.move_up);
		moveDownAnim = AnimationUtils.loadAnimation(this, R.anim.move_down);

		slideRunning = false;
		galleryOpened = false;
		// Twenty colours are written, so GameState.colorCount must be at least 20. Entries past 20
		// stay 0, and those tiles get no button layers below.
		int[] drawColorIds = new int[GameState.colorCount];
		int idx = 0;
		drawColorIds[idx++] = R.color.green;
		drawColorIds[idx++] = R.color.green4;
		drawColorIds[idx++] = R.color.green2;
		drawColorIds[idx++] = R.color.green3;
		drawColorIds[idx++] = R.color.blue4;
		drawColorIds[idx++] = R.color.blue2;
		drawColorIds[idx++] = R.color.blue;
		drawColorIds[idx++] = R.color.blue3;
		drawColorIds[idx++] = R.color.red;
		drawColorIds[idx++] = R.color.pink3;
		drawColorIds[idx++] = R.color.pink2;
		drawColorIds[idx++] = R.color.pink;
		drawColorIds[idx++] = R.color.orange2;
		drawColorIds[idx++] = R.color.orange;
		drawColorIds[idx++] = R.color.yellow;
		drawColorIds[idx++] = R.color.yellow2;
		drawColorIds[idx++] = R.color.brown;
		drawColorIds[idx++] = R.color.purple;
		drawColorIds[idx++] = R.color.gray;
		drawColorIds[idx++] = R.color.white;

		// paintColor starts as green, the first colour in the list.
		GameState.paintColor = getResources().getColor(R.color.green);
		GameState.layerDrawables = new ArrayList<>();
		GameState.selectedIds = new ArrayList<>();
		selectionMarkBitmap = BitmapFactory.decodeResource(getResources(),
				2131231005);
		lightBackground = getResources().getDrawable(2131230802);
		darkBackground = getResources().getDrawable(2131230803);
		// Tiles follow drawColorIds order, so tile 0 is the green that paintColor starts with.
		for (int i = 0; i < GameState.colorCount; i++) {
			GameState.layerDrawables.add(new TileDrawable(drawColorIds[i]));
		}
		for (int i = 0; i < GameState.colorCount; i++) {
			if (i == 0) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton1),
						this);
			} else if (i == 1) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton2),
						this);
			} else if (i == 2) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton3),
						this);
			} else if (i == 3) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton4),
						this);
			} else if (i == 4) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton5),
						this);
			} else if (i == 5) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton6),
						this);
			} else if (i == 6) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton7),
						this);
			} else if (i == 7) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton8),
						this);
			} else if (i == 8) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton9),
						this);
			} else if (i == 9) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton10),
						this);
			} else if (i == 10) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton11),
						this);
			} else if (i == 11) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton12),
						this);
			} else if (i == 12) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton13),
						this);
			} else if (i == 13) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton14),
						this);
			} else if (i == 14) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton15),
						this);
			} else if (i == 15) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton16),
						this);
			} else if (i == 16) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton17),
						this);
			} else if (i == 17) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton18),
						this);
			} else if (i == 18) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton19),
						this);
			} else if (i == 19) {
				GameState.layerDrawables.get(i).buildLayers(
						getResources().getDrawable(R.drawable.colorbutton20),
						this);
			}
		}
	}

	public void showDrawScreen() {
		// State 4 counts as a game screen, so gameMusic resumes here and after the app returns.
		screenState = 4;
		if (promoLayout != null) {
			promoLayout.setVisibility(View.GONE);
		}
		// The shared banner is hidden whatever adsRemoved says, because the drawing panel carries
		// its own top banner.
		if (bannerAdView != null) {
			bannerAdView.setVisibility(View.GONE);
		}
		hintButton.setVisibility(View.GONE);
		diggerImage.setVisibility(View.GONE);
		vehicleImage.setVisibility(View.GONE);
		optionButtonC.setVisibility(View.GONE);
		optionButtonD.setVisibility(View.GONE);
		optionButtonE.setVisibility(View.GONE);
		optionButtonF.setVisibility(View.GONE);
		headerLayout.setVisibility(View.GONE);
		menuPanel.setVisibility(View.GONE);
		pagerPanel.setVisibility(View.GONE);
		gridContainer.setVisibility(View.GONE);
		quizPanel.setVisibility(View.GONE);
		drawPanel.setVisibility(View.VISIBLE);
		objectGrid.setVisibility(View.GONE);
		stopAnimations();
		pauseMenuMusic();
		resumeGameMusic();
		// selectedTool -1 means no tool has been chosen yet. The first visit selects the second
		// slot, which matches the medium stroke initSounds set as the default selectedSize.
		if (GameState.selectedTool == -1) {
			GameState.selectedTool = 1;
			raiseToolSlot();
		}
	}

	public void showMemoryGame() {
		screenState = 2;
		if (promoLayout != null) {
			promoLayout.setVisibility(View.GONE);
		}
		if (bannerAdView != null && !adsRemoved) {
			bannerAdView.setVisibility(View.VISIBLE);
		}
		hintButton.setVisibility(View.GONE);
		diggerImage.setVisibility(View.GONE);
		vehicleImage.setVisibility(View.GONE);
		optionButtonC.setVisibility(View.GONE);
		optionButtonD.setVisibility(View.GONE);
		optionButtonE.setVisibility(View.GONE);
		optionButtonF.setVisibility(View.GONE);
		playHintIcon.setVisibility(View.GONE);
		headerLayout.setVisibility(View.VISIBLE);
		menuPanel.setVisibility(View.GONE);
		pagerPanel.setVisibility(View.GONE);
		gridContainer.setVisibility(View.VISIBLE);
		quizPanel.setVisibility(View.GONE);
		drawPanel.setVisibility(View.GONE);
		objectGrid.setVisibility(View.GONE);
		// Each visit starts the memory game over at level 0 with a 2 by 2 board, then hands
		// control to MemoryGame.
		GameState.level = 0;
		GameState.columns = 2;
		GameState.rows = 2;
		new MemoryGame(this).nextLevel();
		rootLayout.setBackgroundDrawable(darkBackground);
		stopAnimations();
		pauseMenuMusic();
		resumeGameMusic();
	}

	public void showGalleryScreen() {
		// State 5 makes back return to the drawing screen. Animations and music are left as the
		// drawing screen had them.
		screenState = 5;
		if (promoLayout != null) {
			promoLayout.setVisibility(View.GONE);
		}
		if (bannerAdView != null && !adsRemoved) {
			bannerAdView.setVisibility(View.VISIBLE);
		}
		headerLayout.setVisibility(View.GONE);
		menuPanel.setVisibility(View.GONE);
		pagerPanel.setVisibility(View.GONE);
		gridContainer.setVisibility(View.GONE);
		quizPanel.setVisibility(View.GONE);
		drawPanel.setVisibility(View.GONE);
		// Only the gallery grid is shown. The title pictures were already hidden by
		// showDrawScreen, the only place this is opened from.
		objectGrid.setVisibility(View.VISIBLE);
	}
}

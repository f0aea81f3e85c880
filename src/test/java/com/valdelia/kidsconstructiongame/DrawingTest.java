/*
 * Robolectric tests of the drawing screen that drive MainActivity through taps, dialog answers and
 * synthetic touches on its DrawingView, then check the result by reading pixels of the view's
 * baseBitmap. Every test begins with openDrawing, which sets the canvas field the other helpers
 * use. Storage access is faked through ShadowEnvironment and the AppOpsManager shadow. Saved
 * drawings are counted by querying MediaStore for JPEG images titled drawing.
 */
package com.valdelia.kidsconstructiongame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore.Images;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DrawingTest extends ActivityTest {
    DrawingView canvas;

    void openDrawing() throws Exception {
        start();
        tap(activity.drawButton);
        // Gives the drawing screen 100 ms of looper time to lay out before the canvas is used.
        idle(100);
        canvas = activity.drawingView;
    }

    /**
     * A horizontal line at height y, sent as down, two moves and up.
     */
    void stroke(float fromX, float toX, float y) {
        touch(canvas, MotionEvent.ACTION_DOWN, fromX, y);
        touch(canvas, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y);
        touch(canvas, MotionEvent.ACTION_MOVE, toX, y);
        touch(canvas, MotionEvent.ACTION_UP, toX, y);
    }

    /**
     * A tap with no movement, the touch the fill tests use.
     */
    void press(float x, float y) {
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_UP, x, y);
    }

    int pixel(double x, double y) {
        // Coordinates are truncated; for example, a width of 301 halved gives 150.5 and reads
        // pixel 150.
        return canvas.baseBitmap.getPixel((int) x, (int) y);
    }

    void pickColour(int position) {
        View button = activity.colorRecycler.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.color_button);
        // Also checks that colour buttons are three quarters of the toolbar size; for example, 100
        // gives 75 with integer division.
        assertEquals(3 * GameState.toolbarSize / 4, button.getWidth());
        button.performClick();
    }

    void pickPage(int page) {
        tap(activity.galleryButton);
        idle(100);
        shadowOf(activity.objectGrid).performItemClick(page);
        // The neutral answer lets the page replace the drawing, as the gallery test shows.
        answer(DialogInterface.BUTTON_NEUTRAL);
        idle(100);
    }

    void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle(10);
    }

    int storedImages() {
        try (Cursor images = activity.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {Images.Media.MIME_TYPE}, Images.Media.TITLE + " = ?", new String[] {"drawing"}, null)) {
            int jpegs = 0;
            while (images.moveToNext()) {
                jpegs += "image/jpeg".equals(images.getString(0)) ? 1 : 0;
            }
            return jpegs;
        }
    }

    void grantStorage(int mode) {
        // mode is the AppOpsManager mode for all-files access; external storage is also mounted so
        // a save has somewhere to go.
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void brushPaintsTheChosenColourEraserPaintsWhiteAndAColourBringsBackTheBrush() throws Exception {
        openDrawing();
        int blue = activity.getResources().getColor(R.color.blue);
        pickColour(6);
        stroke(100, 300, 200);
        // A quarter of the medium stroke below the line's centre, so still inside a line that
        // wide; for example, a stroke of 20 gives y 205.
        int offLine = 200 + GameState.mediumStroke / 4;
        assertEquals(blue, pixel(200, offLine));

        tap(activity.toolSlotFour);
        stroke(100, 300, 200);
        assertEquals(Color.WHITE, pixel(200, offLine));

        // Picking a colour while erasing switches back to the brush, tool 1, at medium size.
        pickColour(6);
        assertFalse(GameState.eraserSelected);
        assertEquals(1, GameState.selectedTool);
        assertEquals(GameState.mediumStroke, GameState.selectedSize);
        stroke(100, 300, 200);
        assertEquals(blue, pixel(200, 200));
    }

    @Test
    public void galleryAsksBeforeReplacingTheDrawingPutsTheScaledPageOverItAndBackReturns() throws Exception {
        openDrawing();
        stroke(100, 300, 200);
        int drawn = pixel(200, 200);
        tap(activity.galleryButton);
        shadowOf(activity.objectGrid).performItemClick(2);
        // Declining keeps the gallery open in state 5 and leaves the drawing untouched with no
        // overlay.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, activity.screenState);
        assertEquals(drawn, pixel(200, 200));
        assertNull(canvas.overlayBitmap);

        pickPage(2);
        assertEquals(4, activity.screenState);
        assertTrue(activity.drawPanel.isShown());
        // The chosen page becomes an overlay scaled to the canvas's exact size.
        assertEquals(canvas.getWidth(), canvas.overlayBitmap.getWidth());
        assertEquals(canvas.getHeight(), canvas.overlayBitmap.getHeight());

        tap(activity.galleryButton);
        assertEquals(5, activity.screenState);
        back();
        assertEquals(4, activity.screenState);
        assertTrue(activity.drawPanel.isShown());
    }

    @Test
    public void fillToolFillsTheOutlinedShapeAndStopsAtItsOutline() throws Exception {
        openDrawing();
        pickPage(0);
        // Tool slot one is the fill tool, and its colour is green.
        tap(activity.toolSlotOne);
        int green = activity.getResources().getColor(R.color.green);
        double width = canvas.getWidth(), height = canvas.getHeight();
        press((float) width / 2, (float) height / 2);
        assertEquals(green, pixel(width / 2, height / 2));
        // Points are given per 300 units of width so they scale with the canvas; for example, a
        // 600-wide canvas reads x 80 on the outline and x 40 outside it, which the fill must not
        // reach.
        assertEquals(Color.BLACK, pixel(width * 40 / 300, height / 2));
        assertEquals(Color.WHITE, pixel(width * 20 / 300, height / 2));
        assertEquals(Color.WHITE, pixel(5, 5));
    }

    @Test
    public void fillWorksAfterTheCanvasIsResized() throws Exception {
        openDrawing();
        // Growing the view by 100 px forces a new size, and the fill must then work on the resized
        // drawing.
        canvas.getLayoutParams().height = canvas.getHeight() + 100;
        canvas.requestLayout();
        idle(10);
        tap(activity.toolSlotOne);
        press(50, 50);
        assertEquals(activity.getResources().getColor(R.color.green), pixel(50, 50));
    }

    @Test
    public void fillTreatsGrayAsWhiteAndLeavesBlackAlone() throws Exception {
        openDrawing();
        tap(activity.toolSlotOne);
        int green = activity.getResources().getColor(R.color.green);
        // A black start pixel is outside the fill's match, so nothing changes around it.
        canvas.baseBitmap.setPixel(50, 50, Color.BLACK);
        press(50, 50);
        assertEquals(Color.WHITE, pixel(100, 100));

        // A light gray start pixel counts as white, so the fill starts there and spreads over the
        // blank page.
        canvas.baseBitmap.setPixel(50, 50, 0xFFD0D0D0);
        press(50, 50);
        assertEquals(green, pixel(50, 50));
        assertEquals(green, pixel(100, 100));
    }

    @Test
    public void newPageNoGivesABlankWhitePageAndCancelKeepsTheDrawing() throws Exception {
        openDrawing();
        pickPage(1);
        stroke(100, 300, 200);
        int drawn = pixel(200, 200);
        tap(activity.newPageButton);
        // Declining the new page keeps both the drawing and the page overlay, and clearing the
        // overlay afterwards still leaves the drawing.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(drawn, pixel(200, 200));
        assertNotNull(canvas.overlayBitmap);
        canvas.clearOverlay();
        assertNull(canvas.overlayBitmap);
        assertEquals(drawn, pixel(200, 200));

        tap(activity.newPageButton);
        // The neutral answer gives a blank white page with no overlay, which the fill then covers.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertNull(canvas.overlayBitmap);
        assertEquals(Color.WHITE, pixel(200, 200));
        tap(activity.toolSlotOne);
        press(200, 200);
        assertEquals(activity.getResources().getColor(R.color.green), pixel(200, 200));
    }

    @Test
    public void saveWithStorageAccessStoresOneJpeg() throws Exception {
        openDrawing();
        grantStorage(AppOpsManager.MODE_ALLOWED);
        stroke(100, 300, 200);
        tap(activity.saveButton);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, storedImages());
    }

    @Test
    public void saveWithoutStorageAccessAsksForItStoresNothingAndNewPageKeepsTheDrawing() throws Exception {
        openDrawing();
        // With all-files access refused, the save answer opens the system screen that grants it
        // instead of storing the image.
        grantStorage(AppOpsManager.MODE_ERRORED);
        stroke(100, 300, 200);
        int drawn = pixel(200, 200);
        tap(activity.saveButton);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());
        tap(activity.newPageButton);
        // After the refused save, the positive new-page answer still leaves the drawing in place
        // and no image stored.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(drawn, pixel(200, 200));
        assertEquals(0, storedImages());
    }

    @Test
    public void permissionDenialAfterDontAskAgainShowsTheAlertAndAGrantSaves() throws Exception {
        openDrawing();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1 with a denial shows the save_alert toast; the same code with a grant
        // saves at once when storage is allowed.
        activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.save_alert), ShadowToast.getTextOfLatestToast());

        grantStorage(AppOpsManager.MODE_ALLOWED);
        activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, storedImages());
    }
}

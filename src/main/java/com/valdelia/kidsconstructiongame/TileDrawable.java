/*
 * Pairs a color resource id with a two-layer LayerDrawable: the given base drawable under
 * MainActivity's selection-mark bitmap. The mark is opaque only when the color is R.color.green
 * and fully transparent otherwise.
 */
package com.valdelia.kidsconstructiongame;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class TileDrawable {
    public LayerDrawable layerDrawable;
    public int color;

    public TileDrawable(int color) {
        this.color = color;
    }

    /**
     * The context is cast to MainActivity, so any other Context throws ClassCastException.
     */
    public void buildLayers(Drawable baseLayer, Context c) {
        Drawable selectionMark = new BitmapDrawable(c.getResources(),
                ((MainActivity) c).selectionMarkBitmap);
        // Alpha 0 keeps the mark layer in place but invisible.
        selectionMark.setAlpha(0);
        if (this.color == R.color.green) {
            selectionMark.setAlpha(255);
        }
        Drawable[] layerArray = new Drawable[2];
        layerArray[0] = baseLayer;
        layerArray[1] = selectionMark;
        layerDrawable = new LayerDrawable(layerArray);
        // Zero insets make both layers fill the whole drawable bounds.
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1, 0, 0, 0, 0);
    }
}

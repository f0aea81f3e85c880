package com.valdelia.kidsconstructiongame;

import android.graphics.Color;

/**
 * The fill tool's engine. It works on GameState.drawingPixels, the ARGB pixels of the drawing,
 * GameState.drawingWidth wide and GameState.drawingHeight high: every pixel connected to the start
 * point whose colour lies within the tolerance of the target colour takes the replacement colour.
 */
public class FloodFill {
    private final int targetColor;
    private final int replacementColor;
    private int tolerance;

    public FloodFill(int targetColor, int replacementColor) {
        this.targetColor = targetColor;
        this.replacementColor = replacementColor;
    }

    /**
     * Tolerance is a per-channel distance from 0 to 255. Until it is set it is 0, and only the
     * exact target colour fills.
     */
    public void setTolerance(int tolerance) {
        this.tolerance = tolerance;
    }

    /**
     * An explicit stack instead of recursion, and each pixel is queued at most once, so the fill
     * ends even when the replacement colour lies within the tolerance of the target.
     */
    public void fill(int x, int y) {
        // Precondition: (x, y) lies in the drawing, and drawingPixels holds drawingWidth ×
        // drawingHeight pixels.
        int width = GameState.drawingWidth;
        int[] pixels = GameState.drawingPixels;
        boolean[] queued = new boolean[pixels.length];
        // Each pixel is pushed at most once, so pixels.length slots always suffice.
        int[] stack = new int[pixels.length];
        int top = 0;
        stack[top++] = y * width + x;
        queued[y * width + x] = true;
        while (top > 0) {
            int index = stack[--top];
            // A pixel outside the tolerance is left as it is and its neighbours are not pushed, so
            // it acts as the border.
            if (!matches(pixels[index])) {
                continue;
            }
            pixels[index] = replacementColor;
            int column = index % width;
            // Left and right are cut at the row's ends so the fill never wraps into the next row.
            // Up and down past the edges fall outside the array and are dropped below.
            int[] neighbours = {
                    column > 0 ? index - 1 : -1,
                    column < width - 1 ? index + 1 : -1,
                    index - width,
                    index + width
            };
            for (int next : neighbours) {
                if (next >= 0 && next < pixels.length && !queued[next]) {
                    queued[next] = true;
                    stack[top++] = next;
                }
            }
        }
    }

    /**
     * Alpha is ignored. With target white and tolerance 60, 0xFFD0D0D0 matches (255 − 208 = 47)
     * and 0xFF808080 does not (127).
     */
    private boolean matches(int color) {
        return Math.abs(Color.red(color) - Color.red(targetColor)) <= tolerance
                && Math.abs(Color.green(color) - Color.green(targetColor)) <= tolerance
                && Math.abs(Color.blue(color) - Color.blue(targetColor)) <= tolerance;
    }
}

/*
 * Unit tests of FloodFill on one-row images. The fill helper points GameState's drawing at the
 * row, fills from its left end with tolerance 60 against white, and returns the row changed in
 * place. With height 1, the up and down neighbours fall outside the array.
 */
package com.valdelia.kidsconstructiongame;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class FloodFillTest {
    static final int WHITE = 0xFFFFFFFF, BLACK = 0xFF000000, RED = 0xFFFF0000;

    static int[] fill(int[] row, int replacement) {
        GameState.drawingPixels = row;
        GameState.drawingWidth = row.length;
        GameState.drawingHeight = 1;
        FloodFill fill = new FloodFill(WHITE, replacement);
        fill.setTolerance(60);
        fill.fill(0, 0);
        return row;
    }

    @Test
    public void stopsAtBlack() {
        assertArrayEquals(new int[] {RED, RED, BLACK, WHITE}, fill(new int[] {WHITE, WHITE, BLACK, WHITE}, RED));
    }

    @Test
    public void takesColoursWithinTheToleranceOnly() {
        // 0xD0 is 47 from white per channel, inside 60, while 0x80 is 127 away, so the fill stops
        // there.
        assertArrayEquals(new int[] {RED, RED, 0xFF808080, WHITE},
                fill(new int[] {WHITE, 0xFFD0D0D0, 0xFF808080, WHITE}, RED));
    }

    @Test
    public void endsWhenTheReplacementLiesWithinTheTolerance() {
        int nearWhite = 0xFFF0F0F0;
        assertArrayEquals(new int[] {nearWhite, nearWhite, nearWhite}, fill(new int[] {WHITE, WHITE, WHITE}, nearWhite));
    }
}

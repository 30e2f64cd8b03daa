/*
 * Checks PatternTable's static tables and its edge-rectangle builder.
 */
package com.galnero.diff.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.RectF;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatternTableTest {

    /** Every jigsaw piece of the 2x2, 3x3 and 4x4 puzzles is a base shape turned by its rotation. */
    @Test
    public void everyPieceResolvesToARotatedBasePattern() {
        for (String[] puzzle : new String[][]{PatternTable.fourPatterns, PatternTable.ninePatterns, PatternTable.sixteenPatterns}) {
            for (String code : puzzle) {
                PatternTable.PieceEntry entry = PatternTable.rotationMap.get(code);
                assertNotNull(code, entry);
                // rotation / 90 gives the number of quarter turns; moving that many leading
                // characters of the base pattern to its end must give the piece code back, so 90
                // moves one character and 0 moves none.
                int turns = entry.rotation / 90;
                assertEquals(code, entry.pattern.substring(turns) + entry.pattern.substring(0, turns));
            }
        }
    }

    @Test
    public void edgeRectTakesTopLeftBottomRight() {
        RectF rect = PatternTable.buildEdgeRect(1, 2, 0, 1);
        // RectF equality compares all four coordinates, so both the values and the order they land
        // in are checked.
        assertEquals(new RectF(0f, 78f, 78f, 0f), rect);
    }
}

/*
 * Holds fixed tables of four-character codes built from the digits 0, 1 and 2, and a map that
 * reduces such a code to one of eighteen base codes plus a rotation of 0, 90, 180 or 270 degrees.
 * The map's values point at entries of eighteenPatterns and come back as PieceEntry pairs, so a
 * caller can work with one base shape and turn it. buildEdgeRect separately turns four per-side
 * values into a RectF whose sides are either 78 or 0.
 */
package com.galnero.diff.utils;

import android.graphics.RectF;

import java.util.HashMap;

public final class PatternTable {

    /**
     * The four entries are the rotations of "0012" as rotationMap records them: "0120" at 90,
     * "1200" at 180 and "2001" at 270 degrees.
     */
    public static final String[] fourPatterns = new String[]{
            "0012", "0120", "2001", "1200"

    };
    public static final String[] ninePatterns = new String[]{
            "0012", "0121", "0210", "2021", "1212", "2120", "1002", "2101", "1200"
    };

    public static final String[] sixteenPatterns = new String[]{
            "0012", "0121", "0212", "0120", "2021", "1212", "2121", "1210", "1012", "2121", "1212", "2120", "2001", "1202", "2101", "1200"

    };
    /**
     * rotationMap refers to these entries by index, so reordering or inserting here changes which
     * base pattern each key resolves to.
     */
    public static final String[] eighteenPatterns = new String[]{
            "0011", "0012", "0021", "0022", "0111", "0112", "0121", "0122", "0211", "0212", "0221", "0222", "1111", "1112", "1122", "1212", "1222", "2222"};

    // Maps every edge code to one of the base patterns plus the rotation in degrees that produces it
    public static final HashMap<String, PieceEntry> rotationMap = new HashMap<String, PieceEntry>() {{
        // This double-brace initializer runs once during class initialization; it works only
        // because eighteenPatterns is declared above, as a later declaration would still be null
        // here and the array access would throw. Each 90 degrees moves the base's first digit to
        // the end: "0011" becomes "0110" at 90, "1100" at 180 and "1001" at 270.
        put("0011", new PieceEntry(eighteenPatterns[0], 0));
        put("0012", new PieceEntry(eighteenPatterns[1], 0));
        put("0021", new PieceEntry(eighteenPatterns[2], 0));
        put("0022", new PieceEntry(eighteenPatterns[3], 0));
        put("0110", new PieceEntry(eighteenPatterns[0], 90));
        put("0111", new PieceEntry(eighteenPatterns[4], 0));
        put("0112", new PieceEntry(eighteenPatterns[5], 0));
        put("0120", new PieceEntry(eighteenPatterns[1], 90));
        put("0121", new PieceEntry(eighteenPatterns[6], 0));
        put("0122", new PieceEntry(eighteenPatterns[7], 0));
        put("0210", new PieceEntry(eighteenPatterns[2], 90));
        put("0211", new PieceEntry(eighteenPatterns[8], 0));
        put("0212", new PieceEntry(eighteenPatterns[9], 0));
        put("0220", new PieceEntry(eighteenPatterns[3], 90));
        put("0221", new PieceEntry(eighteenPatterns[10], 0));
        put("0222", new PieceEntry(eighteenPatterns[11], 0));
        put("1001", new PieceEntry(eighteenPatterns[0], 270));
        put("1002", new PieceEntry(eighteenPatterns[2], 270));
        put("1011", new PieceEntry(eighteenPatterns[4], 270));
        put("1012", new PieceEntry(eighteenPatterns[6], 270));
        put("1021", new PieceEntry(eighteenPatterns[8], 270));
        put("1022", new PieceEntry(eighteenPatterns[10], 270));
        put("1100", new PieceEntry(eighteenPatterns[0], 180));
        put("1101", new PieceEntry(eighteenPatterns[4], 180));
        put("1102", new PieceEntry(eighteenPatterns[8], 180));
        put("1110", new PieceEntry(eighteenPatterns[4], 90));
        // "1111" maps to itself at 0 because every rotation of it is the same string; "1212" and
        // "2222" work the same way for their own rotations.
        put("1111", new PieceEntry(eighteenPatterns[12], 0));
        put("1112", new PieceEntry(eighteenPatterns[13], 0));
        put("1120", new PieceEntry(eighteenPatterns[5], 90));
        put("1121", new PieceEntry(eighteenPatterns[13], 90));
        put("1122", new PieceEntry(eighteenPatterns[14], 0));
        put("1200", new PieceEntry(eighteenPatterns[1], 180));
        put("1201", new PieceEntry(eighteenPatterns[5], 180));
        put("1202", new PieceEntry(eighteenPatterns[9], 180));
        put("1210", new PieceEntry(eighteenPatterns[6], 90));
        put("1211", new PieceEntry(eighteenPatterns[13], 180));
        put("1212", new PieceEntry(eighteenPatterns[15], 0));
        put("1220", new PieceEntry(eighteenPatterns[7], 90));
        put("1221", new PieceEntry(eighteenPatterns[14], 90));
        put("1222", new PieceEntry(eighteenPatterns[16], 0));
        put("2001", new PieceEntry(eighteenPatterns[1], 270));
        put("2002", new PieceEntry(eighteenPatterns[3], 270));
        put("2011", new PieceEntry(eighteenPatterns[5], 270));
        put("2012", new PieceEntry(eighteenPatterns[7], 270));
        put("2021", new PieceEntry(eighteenPatterns[9], 270));
        put("2022", new PieceEntry(eighteenPatterns[11], 270));
        put("2100", new PieceEntry(eighteenPatterns[2], 180));
        put("2101", new PieceEntry(eighteenPatterns[6], 180));
        put("2102", new PieceEntry(eighteenPatterns[10], 180));
        put("2110", new PieceEntry(eighteenPatterns[8], 90));
        put("2111", new PieceEntry(eighteenPatterns[13], 270));
        put("2112", new PieceEntry(eighteenPatterns[14], 270));
        put("2120", new PieceEntry(eighteenPatterns[9], 90));
        put("2121", new PieceEntry(eighteenPatterns[15], 90));
        put("2122", new PieceEntry(eighteenPatterns[16], 270));
        put("2200", new PieceEntry(eighteenPatterns[3], 180));
        put("2201", new PieceEntry(eighteenPatterns[7], 180));
        put("2202", new PieceEntry(eighteenPatterns[11], 180));
        put("2210", new PieceEntry(eighteenPatterns[10], 90));
        put("2211", new PieceEntry(eighteenPatterns[14], 180));
        put("2212", new PieceEntry(eighteenPatterns[16], 180));
        put("2220", new PieceEntry(eighteenPatterns[11], 90));
        put("2221", new PieceEntry(eighteenPatterns[16], 90));
        // Codes with no entry, such as "0000" or "0101", make get return null, so callers must
        // handle a missing PieceEntry.
        put("2222", new PieceEntry(eighteenPatterns[17], 0));
    }};




    /**
     * Parameters arrive in top, left, bottom, right order but are written to the matching RectF
     * fields, which RectF orders left, top, right, bottom.
     */
    public static RectF buildEdgeRect(int top, int left, int bottom, int right) {
        RectF edgeRect = new RectF(0f, 0f, 0f, 0f);
        // A value of 2 gives the same 0 as the starting rect, and any value other than 1 or 2 also
        // leaves 0, so only 1 produces 78.
        if (left == 1) {
            edgeRect.left = 78f;
        } else if (left == 2) {
            edgeRect.left = 0f;
        }

        if (top == 1) {
            edgeRect.top = 78f;
        } else if (top == 2) {
            edgeRect.top = 0f;
        }

        if (right == 1) {
            edgeRect.right = 78f;
        } else if (right == 2) {
            edgeRect.right = 0f;
        }

        if (bottom == 1) {
            edgeRect.bottom = 78f;
        } else if (bottom == 2) {
            edgeRect.bottom = 0f;
        }

        // For example, top 1, left 0, bottom 2, right 1 returns left 0, top 78, right 78, bottom
        // 0.
        return edgeRect;
    }


    /**
     * Immutable pair of a base code from eighteenPatterns and the clockwise-order rotation in
     * degrees that turns it into the looked-up key.
     */
    public static final class PieceEntry {
        public final String pattern;
        public final int rotation;

        public PieceEntry(String pattern, int rotation) {
            this.pattern = pattern;
            this.rotation = rotation;
        }
    }
}

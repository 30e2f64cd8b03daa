package puzzle;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import app.diff.util.HostActivityContract;
import app.ui.widget.Quad;
import data.StagesContract;

/**
 * Takes journey puzzle pieces. In chapter 6 every level of a picture (group_id) holds the picture's
 * piece count in price and its still covered pieces in locked.
 */
public final class PuzzlePieces {

    /**
     * Takes count pieces, each from a random picture that still has covered pieces, and returns
     * Quad(group, pieces, covered pieces left, 0) for each. With apply the pictures' locked values
     * are stored, and a picture left with none covered is recorded as "last_viewed_journey_lvl".
     */
    public static ArrayList<Quad<Integer, Integer, Integer, Integer>> takePieces(int count, boolean apply, Activity activity) {
        ArrayList<Quad<Integer, Integer, Integer, Integer>> pieces = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Cursor cursor = activity.getContentResolver().query(StagesContract.CONTENT_URI, new String[]{"group_id", "price", "locked"},
                    "chapter_id =? AND locked >=? ", new String[]{"6", "1"}, "RANDOM() LIMIT 1");
            if (cursor == null) {
                break;
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                break;
            }
            int group = cursor.getInt(0);
            int left = cursor.getInt(2) - 1;
            pieces.add(new Quad<>(group, cursor.getInt(1), left, 0));
            cursor.close();
            if (apply) {
                ContentValues values = new ContentValues();
                values.put("locked", left);
                activity.getContentResolver().update(StagesContract.CONTENT_URI, values, "chapter_id =? AND group_id =? ", new String[]{"6", "" + group});
                if (left <= 0) {
                    ((HostActivityContract) activity).getPrefs().dailyPrefs.edit().putLong("last_viewed_journey_lvl", group).apply();
                }
            }
        }
        return pieces;
    }
}

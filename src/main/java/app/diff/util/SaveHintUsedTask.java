/*
 * Updates the level being played in the stages provider as a background task. run writes the row
 * and always returns null, and onResult ignores its argument.
 */
package app.diff.util;

import android.app.Activity;
import android.content.ContentValues;

import data.StagesContract;

/**
 * Marks the current level row no_hints = 1. onResult decrements actionCount whatever the outcome.
 */
public final class SaveHintUsedTask implements tasks.AsyncLoadTask<Object> {
    public final com.galnero.diff.CompareImagesFragment game;

    public SaveHintUsedTask(com.galnero.diff.CompareImagesFragment compareImagesFragment) {
        game = compareImagesFragment;
    }

    @Override 
    public final void onResult(Object obj) {
        game.actionCount--;
    }

    @Override 
    public final Object run() {
        try {
            ContentValues values = new ContentValues();
            values.put("no_hints", 1);
            Activity activity = game.getActivity();
            // Without an attached activity there is no content resolver, so the update is skipped
            // and the task still ends normally.
            if (activity != null) {
                // The level id is passed as a bound argument for the _id=? placeholder.
                game.getActivity().getContentResolver().update(StagesContract.CONTENT_URI, values, "_id=?", new String[]{Long.toString(game.level.id)});
            }
        } catch (Throwable t) {
        }
        return null;
    }
}

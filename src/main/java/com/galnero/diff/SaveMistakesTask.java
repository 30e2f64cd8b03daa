/*
 * run writes the mistake count into the stages row of the game's level, matched by _id; onResult
 * then lowers the game's actionCount by one, even when no row was written.
 */
package com.galnero.diff;

import android.app.Activity;
import android.content.ContentValues;

import data.StagesContract;

/**
 * Saves the level's mistakes (no_hearts) after a lost life; onResult ends the pending action.
 */
public final class SaveMistakesTask implements tasks.AsyncLoadTask<Object> {
    public final int mistakes;
    public final CompareImagesFragment game;

    public SaveMistakesTask(int mistakes, CompareImagesFragment game) {
        this.mistakes = mistakes;
        this.game = game;
    }

    @Override
    public final Object run() {
        Activity activity = game.getActivity();
        // A game fragment that has lost its activity skips the write, but onResult still counts
        // the action as done.
        if (activity != null) {
            ContentValues values = new ContentValues();
            values.put("no_hearts", mistakes);
            activity.getContentResolver().update(StagesContract.CONTENT_URI, values, "_id=?", new String[]{"" + game.level.id});
        }
        return null;
    }

    @Override
    public final void onResult(Object result) {
        game.actionCount--;
    }
}

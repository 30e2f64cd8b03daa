package app.diff.util;

import java.util.LinkedList;
import java.util.List;

/**
 * Runs after each step animation. It acts only on the last step of the second-to-last group, where
 * steps is a list of LinkedList groups.
 */
public final class LevelStepAction implements com.galnero.diff.CompareImagesFragment.AnimationCallback {
    public final com.galnero.diff.CompareImagesFragment game;
    public final int stepIndex;
    public final List steps;
    public final int groupIndex;
    public final boolean showRating;

    public LevelStepAction(com.galnero.diff.CompareImagesFragment compareImagesFragment, int stepIndex, List steps, int groupIndex, boolean showRating) {
        game = compareImagesFragment;
        this.stepIndex = stepIndex;
        this.steps = steps;
        this.groupIndex = groupIndex;
        this.showRating = showRating;
    }

    @Override 
    public final void onFinished() {
        // Check if this is the last step in the current group
        if (stepIndex != ((LinkedList) steps.get(groupIndex)).size() - 1) {
            return; // not the last step
        }
        // With a single group the target index is -1, so a non-negative groupIndex never matches
        // and nothing happens.
        if (groupIndex != steps.size() - 2) {
            return; // not penultimate group
        }
        // Last step of penultimate group
        game.awaitingRateCheck = false;
        game.ratingPending = false;
        // The rating dialog needs both showRating and a listener. Otherwise the popup is shown
        // instead.
        if (showRating) {
            com.galnero.diff.CompareImagesFragment.GameListener listener = game.gameListener;
            if (listener != null) {
                listener.showRatingDialog();
                return;
            }
        }
        game.showRewardPopup();
    }
}

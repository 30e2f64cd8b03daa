package game;

import android.view.View;

import com.galnero.diff.CompareImagesFragment;

import java.util.LinkedList;

/**
 * A game-over reveal group: the main menu button.
 */
public final class MainMenuViews extends LinkedList<View> {
    public MainMenuViews(CompareImagesFragment fragment) {
        add(fragment.mainMenuContainer);
    }
}

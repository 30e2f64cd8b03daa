/*
 * Starts the database migration task and the remote config fetch side by side. Each completion
 * sets its own flag and calls next(), which moves on only once both flags are set, and only once.
 * It then sets up the activity's loaders and level states, opens the level picker and removes this
 * fragment. setRetainInstance keeps the instance, and so the flags, across configuration changes
 * while both are in flight.
 */
package core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galnero.diff.MainActivity;
import com.galnero.diff.services.RemoteConfig;
import com.gamma.find.diff.R;

import app.diff.util.DatabaseMigrationTask;
import app.diff.util.ProgressController;
import app.diff.util.ProgressTicker;
import app.diff.util.TaskCallback;
import app.levels.ImageSetsFragment;
import image.fetch.ImageFetchFragment;
import tasks.MidnightFragment;
import tasks.TaskRunner;

/**
 * The splash: sets up the database and waits for the remote values, then attaches the level
 * loader and opens the level picker.
 */
public class SplashFragment extends Fragment implements TaskCallback, RemoteConfig.NotificationListener {
    public static final String TAG = "splash_fragment";

    public ProgressController progress;
    public boolean dbReady;
    public boolean configReady;
    public boolean finished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        TaskRunner.run(new DatabaseMigrationTask(), new Object[]{this, requireContext().getApplicationContext()});
        RemoteConfig.instance.fetch(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        progress = new ProgressController(view.findViewById(R.id.splash_progress));
        // The ticker moves this controller over time; onProgress sets stopped and next() sets
        // paused on the same controller.
        new ProgressTicker(progress).run();
        return view;
    }

    @Override
    public void onProgress(int percent) {
        // An upgrade of a large database reports its own progress instead of the timed one.
        if (percent < 0) {
            progress.stopped = true;
        } else {
            progress.updateProgress(percent);
        }
    }

    @Override
    public void onFinished() {
        dbReady = true;
        next();
    }

    @Override
    public void onConfigLoaded(RemoteConfig.NotificationListener listener) {
        // Removing the listener that was handed in stops later config loads from calling back into
        // this fragment.
        RemoteConfig.instance.listeners.remove(listener);
        configReady = true;
        next();
    }

    public void next() {
        // finished makes a second call a no-op after the handover. isAdded keeps requireActivity
        // from throwing when the fragment is detached.
        if (!dbReady || !configReady || finished || !isAdded()) {
            return;
        }
        finished = true;
        progress.paused = true;
        MainActivity activity = (MainActivity) requireActivity();
        activity.levelLoader = ImageFetchFragment.getOrCreate(activity);
        activity.midnightFragment = MidnightFragment.getInstance(activity);
        activity.hasLoadedDb = true;
        // Loads the level state of ids 1, 2 and 3.
        for (int i = 0; i < 3; i++) {
            activity.loadLevelState(i + 1);
        }
        activity.showFragment(new ImageSetsFragment(), ImageSetsFragment.TAG, false, true);
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        activity.soundManager.start();
        activity.initMusicPrefs();
    }
}

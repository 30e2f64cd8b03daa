/*
 * Headless retained fragment that, once per instance, schedules a task at the next local midnight.
 * That task sends the host activity an empty chapter 3 FetchRequest through onChapterUpdated. The
 * host activity must implement TaskCallbacks, or attaching throws. Callbacks are cleared on
 * detach, so a task that fires while detached does nothing, and onDestroy removes the pending
 * task. getInstance finds the fragment by a fixed tag or adds a new one.
 */
package tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

import image.fetch.ImageLoader;

public class MidnightFragment extends Fragment {
    public boolean taskRunning = false;
    public Handler handler;
    public static final int UNSET = 0;
    public Runnable resetRunnable;
    public TaskCallbacks callbacks;

    /**
     * Implemented by the host activity; ResetImageTask and SaveChapterTask also deliver their
     * results through it.
     */
    public interface TaskCallbacks {
        void onItemReset(ImageLoader.ImageRequest imageRequest);

        void onChapterUpdated(ImageLoader.FetchRequest fetchRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TaskCallbacks) {
            callbacks = (TaskCallbacks) context;
            return;
        }
        throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Retained across configuration changes, so this scheduling runs once per instance, not on
        // each rotation. The Handler uses the creating thread's looper, the main thread here, so
        // the task runs there.
        setRetainInstance(true);
        handler = new Handler();
        // Delay until the next midnight
        Calendar instance = Calendar.getInstance();
        // At 22:30 the delay is 1.5 hours.
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        // Adding a day after zeroing the time gives the next midnight; at exactly 00:00 the delay
        // is a full 24 hours.
        instance.add(Calendar.DAY_OF_MONTH, 1);
        long timeInMillis = instance.getTimeInMillis() - System.currentTimeMillis();
        this.resetRunnable = () -> {
            // The new day's daily level is due: an empty chapter 3 update makes the host reload
            // the daily state and list.
            ImageLoader.FetchRequest request = new ImageLoader.FetchRequest();
            request.chapter = 3;
            request.levels = new ImageLoader.LevelInfo[0];
            request.keys = new String[0];
            if (callbacks != null) {
                callbacks.onChapterUpdated(request);
            }
        };
        // Posted once and never re-posted, so it fires on one midnight only.
        handler.postDelayed(resetRunnable, timeInMillis);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Handler currentHandler = handler;
        if (currentHandler != null) {
            Runnable runnable = resetRunnable;
            if (runnable != null) {
                currentHandler.removeCallbacks(runnable);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callbacks = null;
    }

    public static MidnightFragment getInstance(FragmentActivity fragmentActivity) {
        try {
            androidx.fragment.app.FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();
            // A single fragment per activity is kept under the tag "a".
            MidnightFragment fragment = (MidnightFragment) supportFragmentManager.findFragmentByTag("a");
            if (fragment == null) {
                fragment = new MidnightFragment();
                // The commit runs later, so the returned fragment may not be attached yet.
                supportFragmentManager.beginTransaction().add(fragment, "a").commitAllowingStateLoss();
            }
            return fragment;
        } catch (Throwable unused) {
            // Any failure returns null, so callers must check the result.
            return null;
        }
    }
}

/*
 * Carries a target and an argument and acts as four unrelated callbacks; each method casts both
 * fields to the types its interface implies and forwards to the target. The interface the caller
 * holds decides which method runs, so the pair must match that use or the casts throw
 * ClassCastException.
 */
package androidx.privacysandbox.ads.adservices.java.internal;

import ads.AdUnit;

import daily.reminder.AnalyticsLogger;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import async.Scope;

import com.galnero.diff.CompareImagesFragment;
import com.galnero.diff.DialogHelper;
import com.galnero.diff.MainActivity;
import com.galnero.diff.services.RemoteConfig;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.Map;

import levels.LevelData;

import storage.Store;

import transport.CollectionAdapter;

import upload.Uploader;

import app.ui.widget.Check;
import app.ui.widget.NetworkUtils;

public final class a_2 implements CallbackToFutureAdapter.Resolver, Check, Uploader.Callback, Continuation {
    public final Object argument;
    public final Object target;

    public a_2(Object target, Object argument) {
        this.target = target;
        this.argument = argument;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // Returns whatever CoroutineAdapterKt.a returns for the scope, the argument and the
        // completer.
        return CoroutineAdapterKt.a((Scope) this.target, this.argument, completer);
    }

    @Override
    public Object execute() {
        // Fetches through the store's repository, using the argument as the collection adapter.
        return ((Store) this.target).repository.fetch((CollectionAdapter) this.argument);
    }

    @Override
    public Boolean run() {
        CompareImagesFragment fragment = (CompareImagesFragment) this.target;
        LevelData levelData = (LevelData) this.argument;
        int flag = CompareImagesFragment.initialFlag;
        Boolean bool = Boolean.TRUE;
        // Paying is allowed at exact balance: with a balance of 30 and a cost of 30 the wallet
        // drops to 0 and the level is set.
        if (fragment.getGameHost().getWallet().getBalance() >= RemoteConfig.instance.getRewardCost()) {
            fragment.getGameHost().getWallet().add(-RemoteConfig.instance.getRewardCost());
            fragment.setLevelData(levelData, true);
            return bool;
        } else {
            boolean shown;
            // Without an activity no ad is attempted, and the case counts as not shown.
            if (fragment.getActivity() != null) {
                ((MainActivity) fragment.getActivity()).getClass();
                shown = AdUnit.instance.showRewardedAd(fragment.getActivity(),
                        new CompareImagesFragment.RewardCallback(fragment, levelData));
            } else {
                shown = false;
            }

            // A failed ad is always logged, and the error dialog appears only when
            // NetworkUtils.canLoad also returns false; every path returns TRUE.
            if (!shown) {
                AnalyticsLogger.instance.logSimpleEvent("reward_special_game_over_error");
                if (!NetworkUtils.canLoad(fragment.getContext(), levelData)) {
                    DialogHelper.showError(fragment.getActivity());
                    return bool;
                }
            }

            return bool;
        }
    }

    @Override
    public Object then(Task task) {
        int[] table = com.google.firebase.remoteconfig.internal.b_2.k;
        // Passes a fixed 0L along with the task and the argument map.
        return ((com.google.firebase.remoteconfig.internal.b_2) this.target).b(0L, task, (Map) this.argument);
    }
}

package ads;

import adqueue.KeyChangeListener;
import app.ads.AppOpenReadyRunnable;

/**
 * Runs the shared ads callbacks when the reported key matches one of the two keys.
 */
public final class ConfigReadyListener implements KeyChangeListener {

	public final String keyA;
	public final String keyB;

// Constructor
	public ConfigReadyListener(String keyA, String keyB) {
		this.keyA = keyA;
		this.keyB = keyB;
	}

// Implementation
	@Override
	public final void onKeyMatched(String matchedKey) {
		// The two checks are independent. If keyA equals keyB, both callbacks run, primary first.
		// A null key matches neither.
		if(matchedKey!=null&&matchedKey.equals(keyA)) {
			PendingCallbacksRunner primaryCallback = AdsManager.primaryCallback;
			if(primaryCallback!=null) {
				primaryCallback.run();
			}
		}
		if(matchedKey!=null&&matchedKey.equals(keyB)) {
			AppOpenReadyRunnable secondaryCallback = AdsManager.secondaryCallback;
			if(secondaryCallback!=null) {
				secondaryCallback.run();
			}
		}
	}

	@Override
	public final void onCleared() {
	}

}

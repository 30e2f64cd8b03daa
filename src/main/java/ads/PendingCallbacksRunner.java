/*
 * Runs and then clears the unit's pending actions. ConfigReadyListener runs it through
 * AdsManager.primaryCallback when the reported key equals its first key.
 */
package ads;

import java.util.LinkedList;

public final class PendingCallbacksRunner implements Runnable {

// Fields
	public final AdUnit adUnit;

// Constructor
	public PendingCallbacksRunner(AdUnit adUnit) {
		this.adUnit = adUnit;
	}

// Implementation
	@Override
	public final void run() {
		LinkedList<AdUnit.PendingAction> pending = adUnit.pendingCallbacks;
		if(pending!=null&&!pending.isEmpty()) {
			for(AdUnit.PendingAction action:pending) {
				action.onReady();
			}
			pending.clear();
		}
	}

}

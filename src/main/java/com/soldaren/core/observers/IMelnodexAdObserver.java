package com.soldaren.core.observers;

import com.soldaren.core.messagemgr.IObserverBase;

/**
 * Fired when a melnodex ad is shown; it passes no ad data.
 */
public interface IMelnodexAdObserver extends IObserverBase {
	public void onMelnodexAdShow();
}

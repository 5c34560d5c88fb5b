/*
 * Rebuilds Edit's sound views from its lists, and posts another attempt through scheduleRestore if
 * that throws IndexOutOfBoundsException.
 */
package com.calrotia.sleepambience.creation;

class DeferredRestoreRunnable implements Runnable {

	final Edit owner;

	DeferredRestoreRunnable(Edit caller) {
		owner = caller;
	}

	@Override
	public void run() {
		try {
			owner.restoreSoundViews();
		} catch (IndexOutOfBoundsException obe) {
			owner.scheduleRestore();
		}
	}
}

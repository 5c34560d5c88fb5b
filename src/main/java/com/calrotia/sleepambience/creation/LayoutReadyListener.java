/*
 * Runs once, at the first global layout of Edit's root view: it unregisters itself, sizes both
 * sound column layouts from the minimum width, then fills them. With a saved state it redraws from
 * Edit's static lists; otherwise it clears the editing flag and loads the track from the database.
 */
package com.calrotia.sleepambience.creation;

import android.os.Build;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.calrotia.sleepambience.Global;

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final Edit owner;
    final int minWidth;
    final Bundle savedState;

    LayoutReadyListener(Edit caller, int min, Bundle bundle) {
        owner = caller;
        minWidth = min;
        savedState = bundle;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        Global.logBreadcrumb(212);

        // removeOnGlobalLayoutListener exists from API 16; older versions only have the deprecated
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            owner.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else
            owner.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        // Columns are set up before any views are added to them.
        owner.contLayout.setupColumns(owner, minWidth);
        owner.interLayout.setupColumns(owner, minWidth);

        if (savedState != null) {
            owner.restoreSoundViews();
        } else {
            owner.globalState.setEditingSound(false);
            owner.loadTrack();
        }
    }
}

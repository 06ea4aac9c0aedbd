package com.evralio.market.custonview;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Base class for the app's dialog fragments, adding a show that does not crash when the
 * activity has already saved its state.
 */
public class CustomDialogFragment extends DialogFragment {

    /**
     * Shows the dialog like {@link DialogFragment#show(FragmentManager, String)}, but commits with
     * commitAllowingStateLoss, so a call after onSaveInstanceState does not throw (the dialog is
     * then simply not restored). Does nothing if the manager is missing or destroyed, or the
     * dialog is already added.
     */
    public void show(DialogFragment dialog, FragmentManager manager, String tag) {
        if (dialog == null || manager == null || manager.isDestroyed() || dialog.isAdded()) {
            return;
        }
        manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
    }
}

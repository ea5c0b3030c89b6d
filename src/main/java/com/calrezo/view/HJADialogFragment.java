/*
 * Dialog fragment whose show and dismiss quietly do nothing when the host activity is missing or
 * finishing. setActivity must be called before show, or the dialog is never displayed. show
 * records the manager, and dismissAllowingStateLoss acts only once that manager is set and the
 * activity is still live. Exceptions from both framework calls are swallowed.
 */
package com.calrezo.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;

public class HJADialogFragment extends DialogFragment {
    private FragmentManager fragmentManager;
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        fragmentManager = manager;

        if (fragmentManager != null && activity != null && !activity.isFinishing()) {
            try {
                super.show(manager, tag);
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    @Override
    public void dismiss() {
        // Routes the normal dismiss through the state-loss variant so the same guards apply.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (fragmentManager != null && activity != null && !activity.isFinishing()) {
            try {
                super.dismissAllowingStateLoss();
            } catch (Exception e) {
                // Do nothing
            }
        }
    }
}

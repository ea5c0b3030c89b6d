/*
 * Applies the same deferral to a support FragmentActivity: requests made after onSaveInstanceState
 * are chained with HJStateSaveActivity.chain and run once, in order, from onPostResume. It takes
 * the framework Dialog, DialogFragment and FragmentManager types rather than support-library ones.
 * Its PendingAction interface is a separate type from the one in HJStateSaveActivity.
 */
package com.calrezo.tools;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;

public class HJStateSaveFragmentActivity extends FragmentActivity {

	private boolean stateSaved = false;
	/**
	 * One chained Runnable built by HJStateSaveActivity.chain, which is reachable because both
	 * classes share a package; null when nothing waits.
	 */
	private Runnable pendingAction;
	
	// 登记SaveInstance状态
	@Override
	public void onSaveInstanceState(Bundle outState,
                                    PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		// Sets the flag. It clears again in onPostResume,
		// so calls keep being deferred until then.
		stateSaved = true;
	}

	/**
	 * Both save callbacks set the flag, so deferral starts whichever one the framework invokes.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		stateSaved = true;
	}
	
	public void showDialog(final Dialog dialog) {
		if(!stateSaved){
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
				stateSaved = false;
			}
		}else
			pendingAction = HJStateSaveActivity.chain(pendingAction, new Runnable() {
				
				@Override
				public void run() {
					if (dialog != null && !dialog.isShowing()) {
						dialog.show();
						stateSaved = false;
					}
				}
			});
	}
	
	public void showFragment(final FragmentManager manager, final String tag, final DialogFragment fragment) {
		if(!stateSaved) {
			if(fragment != null) {
				fragment.show(manager, tag);
				stateSaved = false;
			}
		} else
			pendingAction = HJStateSaveActivity.chain(pendingAction, new Runnable() {
				
				@Override
				public void run() {
					if(fragment != null) {
						fragment.show(manager, tag);
						stateSaved = false;
					}
				}
			});
	}
	
	/**
	 * A queued dismiss runs even if the dialog was never shown; only a null dialog is skipped.
	 */
	public void dismissDialog(final Dialog dialog) {
		if(!stateSaved) {
			if(dialog != null) {
				dialog.dismiss();
				stateSaved = false;
			}
		} else
			pendingAction = HJStateSaveActivity.chain(pendingAction, new Runnable() {
				
				@Override
				public void run() {
					if(dialog != null) {
						dialog.dismiss();
						stateSaved = false;
					}
				}
			});
	}
	
	public void dismissFragment(final DialogFragment fragment) {
		if(!stateSaved) {
			if(fragment != null) {
				fragment.dismissAllowingStateLoss();
				stateSaved = false;
			}
		} else
			pendingAction = HJStateSaveActivity.chain(pendingAction, new Runnable() {
				
				@Override
				public void run() {
					if(fragment != null) {
						fragment.dismissAllowingStateLoss();
						stateSaved = false;
					}
				}
			});
	}
	
	/**
	 * As in the other class, the parameter hides the field, so queueing goes through
	 * this.pendingAction.
	 */
	public void runAction(final PendingAction pendingAction) {
		if(!stateSaved) {
			if(pendingAction != null) {
				pendingAction.execute();
				stateSaved = false;
			}
		} else
			this.pendingAction = HJStateSaveActivity.chain(this.pendingAction, new Runnable() {
				
				@Override
				public void run() {
					if(pendingAction != null) {
						pendingAction.execute();
						stateSaved = false;
					}
				}
			});
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		stateSaved = false;
		// Every request made between onSaveInstanceState and this resume runs here, and then the
		// chain is dropped so it cannot repeat.
		if(pendingAction != null) {
			pendingAction.run();
			// 只执行一次
			pendingAction = null;
		}
	}
	
	public interface PendingAction {
		
		public void execute();
		
	}
}

/*
 * Lets an Activity show or dismiss dialogs and dialog fragments, or run custom actions, without
 * doing so after its instance state has been saved. Once either onSaveInstanceState variant sets
 * stateSaved, each request is chained onto pendingAction instead of running. onPostResume clears
 * the flag and runs the whole chain once, in request order.
 */
package com.calrezo.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.PersistableBundle;

public class HJStateSaveActivity extends Activity {

	private boolean stateSaved = false;
	/**
	 * Holds all queued work as one nested Runnable; null means nothing is queued.
	 */
	private Runnable pendingAction;
	
	// 登记SaveInstance状态
	@Override
	public void onSaveInstanceState(Bundle outState,
                                    PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		// Set here and in the one-argument variant; cleared on resume, so until then every call
		// is deferred.
		stateSaved = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		stateSaved = true;
	}

	/** Runs first, then next; just next when nothing is pending. */
	static Runnable chain(final Runnable first, final Runnable next) {
		if (first == null) return next;
		return new Runnable() {
			@Override
			public void run() {
				first.run();
				next.run();
			}
		};
	}
	
	/**
	 * When deferred, isShowing is checked as the chain runs, so a dialog already showing by then
	 * is not shown again.
	 */
	public void showDialog(final Dialog dialog) {
		if(!stateSaved){
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
				stateSaved = false;
			}
		}else
			pendingAction = chain(pendingAction, new Runnable() {
				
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
			pendingAction = chain(pendingAction, new Runnable() {
				
				@Override
				public void run() {
					if(fragment != null) {
						fragment.show(manager, tag);
						stateSaved = false;
					}
				}
			});
	}
	
	public void dismissDialog(final Dialog dialog) {
		if(!stateSaved) {
			if(dialog != null) {
				dialog.dismiss();
				stateSaved = false;
			}
		} else
			pendingAction = chain(pendingAction, new Runnable() {
				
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
			pendingAction = chain(pendingAction, new Runnable() {
				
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
	 * The parameter hides the field, so the queue is reached through this.pendingAction. For
	 * example, with state saved, runAction(A) followed by showDialog(d) builds a chain that on
	 * resume runs A.execute and then d.show.
	 */
	public void runAction(final PendingAction pendingAction) {
		if(!stateSaved) {
			if(pendingAction != null) {
				pendingAction.execute();
				stateSaved = false;
			}
		} else
			this.pendingAction = chain(this.pendingAction, new Runnable() {
				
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
		// The chain is cleared only after it has run, so each queued request runs once.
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

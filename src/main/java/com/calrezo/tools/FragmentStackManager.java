/*
 * Records back stacks of support-library Fragments under string keys, so that separate sections
 * can each keep their own history. It then turns pops on those stacks into FragmentManager
 * transactions. push only records order and never adds a fragment to a FragmentManager, so the
 * caller has to add and hide fragments itself. popAndShowPrevious and clearStack issue the remove
 * and show operations. A shared instance comes from getInstance, but the public constructor also
 * allows separate managers.
 */
package com.calrezo.tools;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Keeps one Fragment stack per key. pop, popAndShowPrevious and clearStack act on currentStack,
 * which setCurrentKey, push and peekFragment point at currentKey's stack. After setCurrentKey they
 * use the new key's stack, or do nothing if it has none yet.
 */
public class FragmentStackManager{
	private static final String TAG = "HJFragmentStackMap";
	private static FragmentStackManager instance;

	private Map<String, Stack<Fragment>> stacks;
	private Stack<Fragment> currentStack;
	private String currentKey;
	private Activity activity;

	public void setActivity(Activity activity){
		this.activity = activity;
	}


	protected FragmentTransaction transaction;

	public FragmentStackManager(){
		stacks = new HashMap<>();
	}

	public static FragmentStackManager getInstance(){
		if(instance == null){
			instance = new FragmentStackManager();
		}
		return instance;
	}

	public void setCurrentKey(String key){
		Logger.log(TAG,"设置 == " + key);
		currentKey = key;
		// currentStack is null for a key that has never been pushed to, and then pop,
		// popAndShowPrevious and clearStack do nothing until push creates the stack.
		currentStack = stacks.get(key);
	}

	/*
		添加fragment
	 */
	public void push(Fragment fragment){
		Logger.log(TAG,"添加 == " + fragment);

        // A null key or a null fragment is ignored without error. The first push for a key creates
        // its stack and registers it in the map.
        if (currentKey != null && fragment != null) {
			if(stacks.get(currentKey) == null){
				currentStack = new Stack<>();
				stacks.put(currentKey,currentStack);
			}else {
				currentStack = stacks.get(currentKey);
			}

			currentStack.push(fragment);
		}
	}

	/*
		查看顶部fragment
	 */
	public Fragment peekFragment(){
		Fragment fragment = null;

		// This method also points currentStack at currentKey's stack. It returns null when there
		// is no key, when the key has no stack, or when the stack is empty.
		if(currentKey != null){
			if(stacks.get(currentKey) == null){//当前stack不存在
				return fragment;
			}else {
				currentStack = stacks.get(currentKey);

				if(currentStack!=null&&currentStack.size()>0){
					fragment = currentStack.peek();
				}
			}
		}

		return fragment;
	}

	//出栈(移除当前栈顶Fragment)
	public void pop(){
		if(currentStack!=null&&currentStack.size()>0){
			Fragment fragment = currentStack.pop();
		}
	}

	/*
		清空所有stack
	 */
	public void clearAll(){
		// Only the map is emptied and no transaction is committed. currentStack keeps its
		// reference until the next setCurrentKey, push or peekFragment call.
		stacks.clear();;
	}

	/*
		根据fm管理器移除fragment并显示上一个
	 */
	public void popAndShowPrevious(FragmentManager fm){
		// Example: with stack [A, B, C], C is removed from fm and popped, then B is shown, leaving
		// [A, B]. With only [A], A is removed and nothing is shown.
		if(currentStack!=null&&currentStack.size()>0){
			FragmentTransaction transaction = fm.beginTransaction();
			Fragment lastFragment = currentStack.peek();

			Logger.log(TAG,"lastFragment == " + lastFragment);

			if(lastFragment != null) {
				transaction.remove(lastFragment);
				currentStack.pop();
			}

			if(!currentStack.empty()){
				Fragment currFragment = currentStack.peek();
				Logger.log(TAG,"currFragment == " + currFragment);

				if(currFragment != null){
					transaction.show(currFragment);
				}
			}
			// commitAllowingStateLoss also works after the activity has saved its state, but the
			// change may then be lost when the activity is restored.
			transaction.commitAllowingStateLoss();
		}
	}

	public void clearStack(FragmentManager fm){
		if(currentStack!=null&&currentStack.size()>0){
			FragmentTransaction transaction = fm.beginTransaction();
			Fragment lastFragment = currentStack.peek();

			Logger.log(TAG,"lastFragment == " + lastFragment);

			if(lastFragment != null) {
				// Every fragment in the stack is removed from fm, then the stack is cleared.
				for(Fragment fragment : currentStack){
					if(fragment != null) transaction.remove(fragment);
				}
				// The emptied stack stays in the map under its key, so the next push for that key
				// reuses it.
				currentStack.clear();
			}

			transaction.commitAllowingStateLoss();
		}
	}
}

/*
 * Keeps a stack of child activities inside one ActivityGroup and shows the top child's window as
 * the group's content. push starts a child under a unique key and records it, and pop destroys the
 * top child and re-shows the one beneath. Back presses and finishing children pop without keeping
 * the root, so at the root they finish the group. Subclasses supply the root activity class, which
 * onCreate pushes.
 */
package com.jalvito.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public abstract class StackActivityGroupBase extends ActivityGroup {
	/**
	 * Keys of live children, with the shown one on top; kept in step with stackIntent.
	 */
	private Stack<String> stack = new Stack<String>();
	// Appended to activity ids so every pushed activity gets a unique key
	private static long index = 0;
	private Map<String, Intent> stackIntent = new HashMap<String, Intent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = new Intent(this, getActivityClass());
		intent.putExtra("FIRST", 1);
		push("FirstStackActivity", intent);
	}

	/**
	 * The key is id plus the counter, e.g. "FirstStackActivity0" for the first push; stack, map
	 * and counter change only when a window is returned.
	 */
	public void push(String id, Intent intent) {
		Window w = getLocalActivityManager().startActivity(id + (index),
				intent);
		if (w != null) {
			stack.push(id + (index));
			stackIntent.put(id + (index), intent);
			setContentView(w.getDecorView());
			index++;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	@Override
	public void finishFromChild(Activity child) {
		pop(false);
	}

	@Override
	public void onBackPressed() {
		this.pop(false);
	}

	public void pop() {
		this.pop(true);
	}

	public void pop(boolean keepRoot) {
		// With only the root left, pop() does nothing, while a back press finishes the whole
		// group.
		if (stack.size() == 1) {
			if (keepRoot) {
				return;
			}
			finish();
			return;
		}
		LocalActivityManager manager = getLocalActivityManager();
		// The map entry goes first, while the key is still on top of the stack.
		stackIntent.remove(stack.peek());
		manager.destroyActivity(stack.pop(), true);
		if (stack.size() > 0) {
			Intent intent = manager.getActivity(stack.peek()).getIntent();
			setContentView(manager.startActivity(stack.peek(), intent).getDecorView());
		} else {
			Intent intent = new Intent(this, getActivityClass());
			push("FirstStackActivity", intent);
		}
	}

	/**
	 * Re-shows the top child without changing the stack, and does nothing when the stack is empty.
	 */
	public void peek() {
		if (stack.size() >= 1) {
			LocalActivityManager manager = getLocalActivityManager();
			Intent intent = manager.getActivity(stack.peek()).getIntent();
			setContentView(manager.startActivity(stack.peek(), intent).getDecorView());
		}
	}

	public void finishActivityGroup() {
		this.finish();
	}

	protected abstract Class<? extends Activity> getActivityClass();

	@Override
	protected void onResume() {
		super.onResume();
	}
}

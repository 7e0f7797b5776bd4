/*
 * Routes navigation through a StackActivityGroupBase parent when the activity is hosted in one,
 * using its push and pop. Otherwise it falls back to the standard startActivity and finish.
 */
package com.jalvito.util;

import android.app.Activity;
import android.content.Intent;

import com.jalvito.activity.StackActivityGroupBase;

public class IntentUtil {
	
	public static void startActivity(Activity srcActivity, Intent intent) {
		Activity parent = srcActivity.getParent();
		
		if(parent instanceof StackActivityGroupBase) {
			StackActivityGroupBase parentGroup = (StackActivityGroupBase)parent;
			
			// Each call passes a new random string, such as "0.7312...", as the first argument to
			// push.
			parentGroup.push("" + Math.random(), intent);
		} else {
			srcActivity.startActivity(intent);
		}
	}

	public static void finishActivity(Activity activity) {
		Activity parent = activity.getParent();

		if (parent instanceof StackActivityGroupBase) {
			StackActivityGroupBase parentGroup = (StackActivityGroupBase) parent;

			parentGroup.pop();
		} else {
			activity.finish();
		}
	}

}

/*
 * Returns the screen size in pixels as a Point, read from an Activity's window manager or, given
 * only a Context, from the WINDOW_SERVICE system service.
 */
package com.jalvito.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class GuiUtil {
	public static Point getScreenSize(Activity activity) {
		return getScreenSize(activity.getWindowManager().getDefaultDisplay());
	}
	
	public static Point getScreenSize(Context context) {
		return getScreenSize(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
	}
	
	/**
	 * Display.getSize fills the Point in place, with x as the width and y as the height.
	 */
	private static Point getScreenSize(Display display) {
		Point size = new Point();
		
		display.getSize(size);
		
		return size;
	}
}

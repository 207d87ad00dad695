/*
 * Schedules a runnable on a view after one 60 fps frame interval, 16 ms after integer division.
 */
package cn.galvorix.utils.imageutil;

import android.view.View;

/**
 *@类描述：平台判断【针对不同平台未实现】
 */
public class Compat {

	private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

	public static void postOnAnimation(View view, Runnable runnable) {
		
			view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
		
	}
}

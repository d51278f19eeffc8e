package com.bralaro.signalpinger;

import android.content.Context;
import android.widget.Toast;

/**
 * 共通コマンドクラス
 * 
 */
public class CommonCommand {

	/**
	 * トーストの表示
	 * 
	 * @param context Context
	 * @param text String 表示文字列
	 * @param duration int 表示時間(Toast.LENGTH_SHORT / LENGTH_LONG)
	 */
	public static void viewToast( Context context, String text, int duration ){
		// Toast.makeText needs a thread with a Looper; MainActivity calls this from its
		// main-thread tick.
		Toast.makeText( context, text, duration ).show();
	}
}

package com.bralaro.signalpinger;

import android.app.Activity;
import android.os.Bundle;

/**
 * Ping 画面
 * 
 */
public class PingActivity extends Activity {

	private ViewManagerP _viewManager;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		SoundCommand.init( this );
		_viewManager = new ViewManagerP( this );
	}
}

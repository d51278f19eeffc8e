package com.bralaro.signalpinger;

import android.app.Activity;
import android.os.Bundle;

/**
 * メイン画面（ランチャー）
 * 
 */
public class MainActivity extends Activity {

	private ViewManagerM _viewManager;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		SoundCommand.init( this );
		_viewManager = new ViewManagerM( this );
	}
}

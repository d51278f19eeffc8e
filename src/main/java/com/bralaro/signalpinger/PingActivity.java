/*
 * Checks seven fixed addresses plus one user-entered address when the magnifier is tapped, and
 * shows each row's round-trip time or failure. A one-second main-looper tick polls the tap flag
 * held by the view manager. The checks then run one after another on a worker thread, and each
 * result is posted back to the main thread row by row. The progress dialog is shown before the
 * worker starts and is dismissed by a post queued after every row result.
 */
package com.bralaro.signalpinger;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.net.UnknownHostException;

/**
 * Ping 画面
 * 
 */
public class PingActivity extends Activity {

	private ViewManagerP _viewManager;
	private final Handler _handler = new Handler( Looper.getMainLooper() );

	// 約１秒ごとに虫眼鏡押下フラグを確認
	private final Runnable _tick = new Runnable() {
		@Override
		public void run() {
			if( _viewManager.getTouchLoupe() ){
				_viewManager.setClickLoupe( false );
				checkAddresses();
			}
			_handler.postDelayed( this, 1000 );
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		SoundCommand.init( this );
		_viewManager = new ViewManagerP( this );
	}

	@Override
	protected void onResume() {
		super.onResume();
		_handler.post( _tick );
	}

	@Override
	protected void onPause() {
		_handler.removeCallbacks( _tick );
		super.onPause();
	}

	/**
	 * 全アドレスの到達確認（別スレッドで順に確認し、結果はメインスレッドで表示）
	 */
	private void checkAddresses(){
		_viewManager.showProgressDialog( true );
		TextView[] txt = _viewManager.getTxtAddress();
		// The view texts are copied here on the main thread before the worker starts, so the
		// worker never reads views.
		String[] address = new String[8];
		for( int i = 0; i < 7; i++ )
			address[i] = txt[i].getText().toString();
		address[7] = _viewManager.getEdtAddress().getText().toString();

		new Thread( () -> {
			for( int i = 0; i < address.length; i++ ){
				// 空のアドレスは確認しない
				if( !address[i].isEmpty() )
					checkAddress( i, address[i] );
			}
			// This is queued after every row's post from the same thread, so the handler dismisses
			// the dialog only after the last row has been updated.
			_handler.post( () -> _viewManager.showProgressDialog( false ) );
		} ).start();
	}

	/**
	 * １行の到達確認
	 * 
	 * @param idx int 行のインデクス
	 * @param address String アドレスまたはホスト名
	 */
	private void checkAddress( int idx, String address ){
		// The defaults cover the no-reply case; an unknown host changes the text but keeps the red
		// colour.
		String text = "Unreachable";
		int color = Color.RED;
		try {
			long nanos = NetworkCommand.ping( address );
			if( nanos >= 0 ){
				text = _viewManager.formatNetworkText( nanos ) + " ms";
				color = Color.GREEN;
			}
		} catch( UnknownHostException e ){
			text = "Unknown Host";
		}
		final String result = text;
		final int resultColor = color;
		_handler.post( () -> _viewManager.setTxtConnect( idx, result, resultColor ) );
	}
}

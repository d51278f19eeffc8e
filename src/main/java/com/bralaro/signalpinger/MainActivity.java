/*
 * Polls the device once a second while the screen is resumed and refreshes three readouts: mobile
 * signal, Wi-Fi signal and a timed reach check to 8.8.8.8. Taps are not acted on where they
 * happen; the view manager raises flags, and checkButtons reads and clears them on each tick
 * before acting. Readings come from the telephony, Wi-Fi and connectivity services fetched once in
 * onCreate, and each value is mapped to a green, yellow or red level. The ping runs on a worker
 * thread and posts its result back through the same main-looper handler that drives the tick.
 */
package com.bralaro.signalpinger;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.net.UnknownHostException;

/**
 * メイン画面（ランチャー）
 * 
 */
public class MainActivity extends Activity {

	// 良好・普通・不良の色（緑・黄・赤）
	private static final int[][] LEVEL_RGB = { { 0, 255, 0 }, { 255, 255, 0 }, { 255, 0, 0 } };

	private ViewManagerM _viewManager;
	private TelephonyManager _telephony;
	private WifiManager _wifi;
	private ConnectivityManager _connectivity;
	/**
	 * Bound to the main looper so that both the repeating tick and the ping result run on the UI
	 * thread, where views may be touched.
	 */
	private final Handler _handler = new Handler( Looper.getMainLooper() );

	// 約１秒ごとの更新
	private final Runnable _tick = new Runnable() {
		@Override
		public void run() {
			checkButtons();
			showReadings();
			// Reschedules itself, so the loop lasts until onPause removes it; onResume's post
			// starts the first run with no delay.
			_handler.postDelayed( this, 1000 );
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		SoundCommand.init( this );
		_telephony = (TelephonyManager)getSystemService( TELEPHONY_SERVICE );
		_wifi = (WifiManager)getApplicationContext().getSystemService( WIFI_SERVICE );
		_connectivity = (ConnectivityManager)getSystemService( CONNECTIVITY_SERVICE );
		_viewManager = new ViewManagerM( this );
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
	 * ボタン押下フラグの処理（フラグは戻してから実行）
	 */
	private void checkButtons(){
		try {
			if( _viewManager.getG3Button() ){
				_viewManager.setG3Button( false );
				// Both toggles share one try, so a SecurityException from the data switch also
				// skips the Wi-Fi switch on this tick; the flag was already cleared, so that tap
				// is not retried.
				_telephony.setDataEnabled( !_telephony.isDataEnabled() );
			}
			if( _viewManager.getWifiButton() ){
				_viewManager.setWifiButton( false );
				_wifi.setWifiEnabled( !_wifi.isWifiEnabled() );
			}
		} catch( SecurityException e ){
			CommonCommand.viewToast( this, "Sorry,Not supported.", Toast.LENGTH_SHORT );
		}
		// Outside the try, so a ping request still runs even when a toggle was refused.
		if( _viewManager.getClickButton() ){
			_viewManager.setClickButton( false );
			pingGoogleDns();
		}
	}

	/**
	 * 接続状態と信号強度の表示
	 */
	private void showReadings(){
		NetworkInfo active = _connectivity.getActiveNetworkInfo();
		_viewManager.setTopImgText( "ACTIVE : \"" + ( active == null ? "" : active.getTypeName() ) + "\"" );

		_viewManager.setG3Image( _telephony.isDataEnabled() );
		SignalStrength signal = _telephony.getSignalStrength();
		// 測定値がない間はプレースホルダのまま
		if( signal != null && !signal.getCellSignalStrengths().isEmpty() ){
			// Only the first reported cell is shown; for example, -95 dBm gives level 1, which is
			// yellow.
			int dbm = signal.getCellSignalStrengths().get( 0 ).getDbm();
			_viewManager.setTelephoneText( _viewManager.formatTelephoneText( dbm ) );
			int[] rgb = LEVEL_RGB[ signalLevel( dbm ) ];
			// Alpha comes first at 255, then red, green and blue from the level table.
			_viewManager.setTopPosColor( 255, rgb[0], rgb[1], rgb[2] );
		}

		_viewManager.setWifiImage( _wifi.isWifiEnabled() );
		WifiInfo info = _wifi.getConnectionInfo();
		int rssi = info.getRssi();
		// RSSI reuses the telephony formatter; for example, -60 becomes "-60.00" at level 0, which
		// is green.
		_viewManager.setWifiText( _viewManager.formatTelephoneText( rssi ) );
		int[] rgb = LEVEL_RGB[ signalLevel( rssi ) ];
		_viewManager.setCenterColor( 255, rgb[0], rgb[1], rgb[2] );
		_viewManager.setCenImgText( "SSID : " + info.getSSID() );
	}

	/**
	 * Google DNS への Ping（別スレッドで計測し、結果はメインスレッドで表示）
	 */
	private void pingGoogleDns(){
		_viewManager.showProgressDialog( true );
		new Thread( () -> {
			// -1 remains when the host can't be resolved, so that case is drawn like no reply:
			// "---.--" in red, because pingLevel maps any negative value to 2.
			long nanos = -1;
			try {
				nanos = NetworkCommand.ping( "8.8.8.8" );
			} catch( UnknownHostException e ){
			}
			final long result = nanos;
			_handler.post( () -> {
				_viewManager.setNetworkText( result < 0 ? "---.--" : _viewManager.formatNetworkText( result ) );
				int[] rgb = LEVEL_RGB[ pingLevel( result ) ];
				_viewManager.setBottomColor( 255, rgb[0], rgb[1], rgb[2] );
				// The dialog is dismissed only here, so it stays up until the result is on screen.
				_viewManager.showProgressDialog( false );
			} );
		} ).start();
	}

	/**
	 * 信号強度の判定
	 * 
	 * @param dbm int 信号強度(dBm)
	 * @return int 0=良好,1=普通,2=不良
	 */
	private static int signalLevel( int dbm ){
		// Boundaries are inclusive: -85 dBm and above is good, -86 to -100 is fair, and -101 and
		// below is poor.
		return dbm >= -85 ? 0 : dbm >= -100 ? 1 : 2;
	}

	/**
	 * 反応時間の判定
	 * 
	 * @param nanos long 反応時間(ナノ秒、応答なしは負)
	 * @return int 0=良好,1=普通,2=不良
	 */
	private static int pingLevel( long nanos ){
		// Boundaries in nanoseconds: under 100 ms is good, 100 ms up to just under 300 ms is fair,
		// and 300 ms or more is poor; for example, 150,000,000 ns gives 1.
		return nanos < 0 ? 2 : nanos < 100000000L ? 0 : nanos < 300000000L ? 1 : 2;
	}
}

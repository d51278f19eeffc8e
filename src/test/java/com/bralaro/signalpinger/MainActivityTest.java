/*
 * Robolectric tests that drive MainActivity through its real layout. Telephony, Wi-Fi and
 * connectivity readings are faked through shadows, views are touched with a single ACTION_DOWN
 * event, and the one-second update loop is stepped by advancing the main looper clock. The static
 * helpers here are also used by the ping screen tests. Background ping results are awaited by
 * sleeping and idling the main looper until the progress dialog closes.
 */
package com.bralaro.signalpinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
public class MainActivityTest {

	private final Context _app = RuntimeEnvironment.getApplication();
	private final TelephonyManager _telephony = (TelephonyManager)_app.getSystemService( Context.TELEPHONY_SERVICE );
	private final WifiManager _wifi = (WifiManager)_app.getSystemService( Context.WIFI_SERVICE );

	static void touch( Activity activity, int id ){
		// Only ACTION_DOWN is sent, with no ACTION_UP; the asserts show that this is enough to
		// raise a tap flag or start a screen.
		activity.findViewById( id ).dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0 ) );
	}

	// 約１秒の更新を１回進める
	static void tick(){
		// Advancing the clock by one second runs the activity's pending tick, which handles tap
		// flags and refreshes the readings.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
	}

	// 別スレッドの処理が終わりダイアログが閉じるまで待つ
	static void waitForDialogClosed( Dialog dialog ) throws InterruptedException {
		assertNotNull( dialog );
		// Up to 500 rounds of 20 ms, about 10 seconds in all; each idle runs whatever the worker
		// thread has posted to the main looper.
		for( int i = 0; i < 500 && dialog.isShowing(); i++ ){
			Thread.sleep( 20 );
			shadowOf( Looper.getMainLooper() ).idle();
		}
		assertFalse( dialog.isShowing() );
	}

	static TextView text( Activity activity, int id ){
		return (TextView)activity.findViewById( id );
	}

	private void setSignal( int dbm ){
		// The LTE RSRP set here is the value that getDbm on the first cell reports to
		// MainActivity.
		shadowOf( _telephony ).setSignalStrength( SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
				List.of( CellSignalStrengthLteBuilder.newBuilder().setRsrp( dbm ).build() ) ).build() );
	}

	private int imageOf( Activity activity, int id ){
		// Compares drawables by the resource id they were created from, such as R.drawable.green.
		return shadowOf( ( (ImageView)activity.findViewById( id ) ).getDrawable() ).getCreatedFromResId();
	}

	@Test
	public void opensWithPlaceholders(){
		// The activity is only created, never resumed, so no tick has run and every field still
		// shows its starting text.
		MainActivity activity = Robolectric.buildActivity( MainActivity.class ).create().get();
		assertEquals( "---.--", text( activity, R.id.TopPos_text ).getText().toString() );
		assertEquals( "---.--", text( activity, R.id.Center_text ).getText().toString() );
		assertEquals( "---.--", text( activity, R.id.Bottom_text ).getText().toString() );
		assertEquals( "(dBm or asu)", text( activity, R.id.TopMin_text ).getText().toString() );
		assertEquals( "(dBm)", text( activity, R.id.CenMin_text ).getText().toString() );
		assertEquals( "to Google DNS (ms)", text( activity, R.id.BotMin_text ).getText().toString() );
		assertEquals( "ACTIVE : \"\"", text( activity, R.id.TopImg_text ).getText().toString() );
		assertEquals( "SSID : \"\"", text( activity, R.id.CenImg_text ).getText().toString() );
		assertNotEquals( Typeface.DEFAULT, text( activity, R.id.TopPos_text ).getTypeface() );
	}

	@Test
	public void readingsShowFormattedAndColoured(){
		setSignal( -95 );
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf( info ).setSSID( "home" );
		shadowOf( info ).setRssi( -60 );
		shadowOf( _wifi ).setConnectionInfo( info );
		ConnectivityManager connectivity = (ConnectivityManager)_app.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo network = ShadowNetworkInfo.newInstance( NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED );
		ReflectionHelpers.setField( network, "mTypeName", "WIFI" );
		shadowOf( connectivity ).setActiveNetworkInfo( network );

		MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
		tick();
		assertEquals( "ACTIVE : \"WIFI\"", text( activity, R.id.TopImg_text ).getText().toString() );
		assertEquals( "-95.00", text( activity, R.id.TopPos_text ).getText().toString() );
		// -95 dBm falls between -100 and -86, which is level 1, so the text is yellow at full
		// alpha.
		assertEquals( 0xFFFFFF00, text( activity, R.id.TopPos_text ).getCurrentTextColor() );
		assertEquals( "-60.00", text( activity, R.id.Center_text ).getText().toString() );
		// -60 is at or above -85, which is level 0, so the text is green.
		assertEquals( 0xFF00FF00, text( activity, R.id.Center_text ).getCurrentTextColor() );
		assertEquals( "SSID : \"home\"", text( activity, R.id.CenImg_text ).getText().toString() );

		// 弱い信号とネットワークなし
		setSignal( -105 );
		shadowOf( connectivity ).setActiveNetworkInfo( null );
		tick();
		// -105 is shown as "-105.0", the same six characters as "-95.00", and it is below -100, so
		// the text is red.
		assertEquals( "-105.0", text( activity, R.id.TopPos_text ).getText().toString() );
		assertEquals( 0xFFFF0000, text( activity, R.id.TopPos_text ).getCurrentTextColor() );
		// A null active network leaves the quotes empty.
		assertEquals( "ACTIVE : \"\"", text( activity, R.id.TopImg_text ).getText().toString() );
	}

	@Test
	public void switchesTurnDataAndWifiOver(){
		shadowOf( _telephony ).setDataEnabled( true );
		_wifi.setWifiEnabled( true );
		MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
		assertEquals( R.drawable.green, imageOf( activity, R.id.TopMin_image ) );

		touch( activity, R.id.TopMin_image );
		// The toast appears straight from the touch, but the switch itself waits for the next
		// tick.
		assertEquals( "3G/4G Switching...", ShadowToast.getTextOfLatestToast() );
		touch( activity, R.id.CenMin_image );
		assertEquals( "WiFi Switching...", ShadowToast.getTextOfLatestToast() );
		tick();
		// A single tick flips both settings, because both flags were set and neither toggle threw.
		assertFalse( _telephony.isDataEnabled() );
		assertFalse( _wifi.isWifiEnabled() );
		assertEquals( R.drawable.red, imageOf( activity, R.id.TopMin_image ) );
		assertEquals( R.drawable.red, imageOf( activity, R.id.CenMin_image ) );

		// フラグは戻っているので次の更新では切り替わらない
		tick();
		assertFalse( _telephony.isDataEnabled() );
	}

	@Test
	public void pingPanelShowsTimeToGoogleDns() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
		// The touch only raises the flag; the following tick starts the ping and shows the dialog
		// that is fetched next.
		touch( activity, R.id.Bottom_image );
		tick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitForDialogClosed( dialog );
		// テスト用名前空間では 8.8.8.8 は自機
		assertTrue( text( activity, R.id.Bottom_text ).getText().toString().matches( "\\d+\\.\\d\\d" ) );
		// Green means the measured time was under 100 ms.
		assertEquals( 0xFF00FF00, text( activity, R.id.Bottom_text ).getCurrentTextColor() );

		// ダイアログのキャンセルで画面を閉じる
		dialog.cancel();
		shadowOf( Looper.getMainLooper() ).idle();
		assertTrue( activity.isFinishing() );
	}

	@Test
	public void settingsTapsStartTheirScreens(){
		MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
		// Each of these taps starts its screen at once, without waiting for a tick, and
		// getNextStartedActivity takes the started intents in order.
		touch( activity, R.id.BotMin_image );
		assertEquals( Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf( activity ).getNextStartedActivity().getAction() );
		touch( activity, R.id.Center_image );
		assertEquals( Settings.ACTION_WIFI_SETTINGS, shadowOf( activity ).getNextStartedActivity().getAction() );
		touch( activity, R.id.TopBot_image );
		assertEquals( "com.android.settings.Settings$DataUsageSummaryActivity",
				shadowOf( activity ).getNextStartedActivity().getComponent().getClassName() );
		// This tap also shows a toast alongside the data usage screen.
		assertEquals( "Data Usage Detail.", ShadowToast.getTextOfLatestToast() );
		touch( activity, R.id.Pinger_image );
		Intent ping = shadowOf( activity ).getNextStartedActivity();
		assertEquals( PingActivity.class.getName(), ping.getComponent().getClassName() );
	}

	@Test
	public void unsupportedSettingsDoNotCrash(){
		// With activity checking on, starting an intent that nothing resolves throws, so these
		// taps take the failure path.
		shadowOf( RuntimeEnvironment.getApplication() ).checkActivities( true );
		MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
		touch( activity, R.id.TopPos_image );
		// The toast shows that the failure was caught and did not crash the activity.
		assertEquals( "Sorry,Not supported.", ShadowToast.getTextOfLatestToast() );
		touch( activity, R.id.BotMin_image );
		// No intent is recorded when the start fails.
		assertNull( shadowOf( activity ).getNextStartedActivity() );
	}
}

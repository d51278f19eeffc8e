/*
 * Robolectric tests for PingActivity that reuse the touch, tick and wait helpers from
 * MainActivityTest. They seed faked DHCP info and the default shared preferences to check the
 * addresses shown on opening. They then run a full check started from the launcher and read each
 * row's result text and colour. Whether the typed address is kept is checked by destroying the
 * screen and building a fresh one.
 */
package com.bralaro.signalpinger;

import static com.bralaro.signalpinger.MainActivityTest.text;
import static com.bralaro.signalpinger.MainActivityTest.tick;
import static com.bralaro.signalpinger.MainActivityTest.touch;
import static com.bralaro.signalpinger.MainActivityTest.waitForDialogClosed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith( RobolectricTestRunner.class )
public class PingActivityTest {

	private final Context _app = RuntimeEnvironment.getApplication();

	// ランチャーからピング画面を開き、入力欄にアドレスを入れて虫眼鏡を押す
	private ActivityController<PingActivity> checkFromLauncher( String input ) throws InterruptedException {
		// Going through the launcher tap means the screen is built from the intent that
		// MainActivity actually started.
		MainActivity main = Robolectric.buildActivity( MainActivity.class ).setup().get();
		touch( main, R.id.Pinger_image );
		Intent intent = shadowOf( main ).getNextStartedActivity();
		ActivityController<PingActivity> controller = Robolectric.buildActivity( PingActivity.class, intent ).setup();
		PingActivity activity = controller.get();
		// The user field is filled before the loupe tap, because checkAddresses reads it when the
		// check starts.
		text( activity, R.id.usraddress_edit ).setText( input );
		touch( activity, R.id.loupe_image );
		// The tick picks up the loupe flag and starts the worker; once the dialog has closed,
		// every row result has been posted and applied.
		tick();
		waitForDialogClosed( ShadowDialog.getLatestDialog() );
		return controller;
	}

	@Test
	public void opensWithAddresses(){
		DhcpInfo dhcp = new DhcpInfo();
		// リトルエンディアン: 192.168.1.1, 192.168.1.53, 192.168.1.54
		dhcp.gateway = 0x0101A8C0;
		dhcp.dns1 = 0x3501A8C0;
		dhcp.dns2 = 0x3601A8C0;
		// These DHCP fields become the gateway and DNS rows, shown in dotted form.
		shadowOf( (WifiManager)_app.getSystemService( Context.WIFI_SERVICE ) ).setDhcpInfo( dhcp );
		// commit writes synchronously, so the value is in place before create builds the screen.
		PreferenceManager.getDefaultSharedPreferences( _app ).edit().putString( "edt_address", "example.org" ).commit();

		// Only created, so no tick runs and the user row keeps "No Check...".
		PingActivity activity = Robolectric.buildActivity( PingActivity.class ).create().get();
		assertEquals( "192.168.1.1", text( activity, R.id.gwaddress_text ).getText().toString() );
		assertEquals( "192.168.1.53", text( activity, R.id.dns1address_text ).getText().toString() );
		assertEquals( "192.168.1.54", text( activity, R.id.dns2address_text ).getText().toString() );
		assertEquals( "8.8.8.8", text( activity, R.id.dnsaddress_text ).getText().toString() );
		assertEquals( "www.google.com", text( activity, R.id.wwwaddress_text ).getText().toString() );
		assertEquals( "example.org", text( activity, R.id.usraddress_edit ).getText().toString() );
		assertEquals( "No Check...", text( activity, R.id.usrconnect_text ).getText().toString() );
	}

	@Test
	public void loupeChecksEveryAddress() throws InterruptedException {
		ActivityController<PingActivity> controller = checkFromLauncher( "localhost" );
		PingActivity activity = controller.get();
		// テスト用名前空間では 8.8.8.8 は自機、名前解決はできない
		TextView dns = text( activity, R.id.dnsconnect_text );
		// The text matches formatNetworkText output followed by " ms", and the green colour shows
		// that ping returned a time.
		assertTrue( dns.getText().toString().matches( "\\d+\\.\\d\\d ms" ) );
		assertEquals( 0xFF00FF00, dns.getCurrentTextColor() );
		assertTrue( text( activity, R.id.usrconnect_text ).getText().toString().matches( "\\d+\\.\\d\\d ms" ) );
		TextView www = text( activity, R.id.wwwconnect_text );
		// Resolution fails here, so ping throws UnknownHostException; the text changes but the
		// colour stays at its red default.
		assertEquals( "Unknown Host", www.getText().toString() );
		assertEquals( 0xFFFF0000, www.getCurrentTextColor() );

		// 入力アドレスは画面を開き直しても残る
		controller.pause().stop().destroy();
		PingActivity reopened = Robolectric.buildActivity( PingActivity.class ).setup().get();
		assertEquals( "localhost", text( reopened, R.id.usraddress_edit ).getText().toString() );
	}

	@Test
	public void emptyInputIsNotChecked() throws InterruptedException {
		PingActivity activity = checkFromLauncher( "" ).get();
		// The worker skips empty input, so the row keeps its opening text while the dialog still
		// closes.
		assertEquals( "No Check...", text( activity, R.id.usrconnect_text ).getText().toString() );
	}
}

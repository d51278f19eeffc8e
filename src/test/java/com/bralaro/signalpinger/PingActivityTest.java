package com.bralaro.signalpinger;

import static com.bralaro.signalpinger.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class PingActivityTest {

	private final Context _app = RuntimeEnvironment.getApplication();

	@Test
	public void opensWithAddresses(){
		DhcpInfo dhcp = new DhcpInfo();
		// リトルエンディアン: 192.168.1.1, 192.168.1.53, 192.168.1.54
		dhcp.gateway = 0x0101A8C0;
		dhcp.dns1 = 0x3501A8C0;
		dhcp.dns2 = 0x3601A8C0;
		shadowOf( (WifiManager)_app.getSystemService( Context.WIFI_SERVICE ) ).setDhcpInfo( dhcp );
		PreferenceManager.getDefaultSharedPreferences( _app ).edit().putString( "edt_address", "example.org" ).commit();

		PingActivity activity = Robolectric.buildActivity( PingActivity.class ).create().get();
		assertEquals( "192.168.1.1", text( activity, R.id.gwaddress_text ).getText().toString() );
		assertEquals( "192.168.1.53", text( activity, R.id.dns1address_text ).getText().toString() );
		assertEquals( "192.168.1.54", text( activity, R.id.dns2address_text ).getText().toString() );
		assertEquals( "8.8.8.8", text( activity, R.id.dnsaddress_text ).getText().toString() );
		assertEquals( "www.google.com", text( activity, R.id.wwwaddress_text ).getText().toString() );
		assertEquals( "example.org", text( activity, R.id.usraddress_edit ).getText().toString() );
		assertEquals( "No Check...", text( activity, R.id.usrconnect_text ).getText().toString() );
	}
}

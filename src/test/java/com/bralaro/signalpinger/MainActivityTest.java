package com.bralaro.signalpinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class MainActivityTest {

	static TextView text( Activity activity, int id ){
		return (TextView)activity.findViewById( id );
	}

	@Test
	public void opensWithPlaceholders(){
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
}

/*
 * Builds the ping screen on the given Activity, fills fixed label and address rows, and restores
 * the address typed last time. Three parallel arrays hold the row views by index: labels,
 * addresses and connection results. Index 7 is the input row, whose address lives in an EditText
 * rather than a TextView. Callers read targets through getTxtAddress and getEdtAddress, report
 * each row with setTxtConnect, and format times with formatNetworkText. Tapping the loupe image
 * saves the typed address and raises a flag that callers poll with getTouchLoupe.
 */
package com.bralaro.signalpinger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/**
 * View 管理クラス
 * <br>The ping screen manager: it fills address rows, checks status per row, and saves the
 * user-entered address.
 */
public class ViewManagerP implements View.OnTouchListener {

	private Activity _activity;
	private Context _context;
	private ProgressDialog _progressDialog;

	private	GestureDetector _gestureDetector;
    /**
     * Written by onTouch before the detector runs, so that onDown can read the touched view's tag.
     */
    private View _view;

	/**
	 * The arrays are sized 10, but only indices 0 to 7 are filled for labels and connect rows, and
	 * 0 to 6 for addresses. The other slots stay null, so code walking getTxtAddress must stop at
	 * index 6 or skip nulls.
	 */
	TextView[] txt_label = null;
	TextView[] txt_address = null;
	TextView[] txt_connect = null;
	EditText edt_address;
	TextView txt_Message;
	/**
	 * Raised only by a loupe tap in onDown and cleared only through setClickLoupe.
	 */
	boolean _lupFlg = false;
	ImageView img_loupe;

    /**
     * コンストラクタ.
	 * <br>context Context
     */
	public ViewManagerP(Context context) {
		this._context = context;
		this._activity = (Activity)context;

		// Must come before every findViewById below.
		_activity.setContentView( R.layout.activity_ping );
		_gestureDetector = new GestureDetector( _context, simpleOnGestureListener );
		txt_label = new TextView[10];
		txt_address = new TextView[10];
		txt_connect = new TextView[10];

		txt_Message= (TextView)_activity.findViewById( R.id.above_text );
		txt_label[0] = (TextView)_activity.findViewById( R.id.lolabel_text );
		txt_label[0].setText( "Local Address" );
		txt_label[1] = (TextView)_activity.findViewById( R.id.wflabel_text );
		txt_label[1].setText( "Wi-Fi Address" );
		txt_label[2] = (TextView)_activity.findViewById( R.id.gwlabel_text );
		txt_label[2].setText( "Default Gateway" );
		txt_label[3] = (TextView)_activity.findViewById( R.id.dns1label_text );
		txt_label[3].setText( "Primary DNS" );
		txt_label[4] = (TextView)_activity.findViewById( R.id.dns2label_text );
		txt_label[4].setText( "Secondary DNS" );
		txt_label[5] = (TextView)_activity.findViewById( R.id.dnslabel_text );
		txt_label[5].setText( "Google DNS" );
		txt_label[6] = (TextView)_activity.findViewById( R.id.wwwlabel_text );
		txt_label[6].setText( "Google WWW" );
		txt_label[7] = (TextView)_activity.findViewById( R.id.usrlabel_text );
		txt_label[7].setText( "Input Address" );
		txt_label[7].setTextColor( Color.GRAY );

		txt_address[0] = (TextView)_activity.findViewById( R.id.loaddress_text );
		txt_address[1] = (TextView)_activity.findViewById( R.id.wfaddress_text );
		txt_address[2] = (TextView)_activity.findViewById( R.id.gwaddress_text );
		txt_address[3] = (TextView)_activity.findViewById( R.id.dns1address_text );
		txt_address[4] = (TextView)_activity.findViewById( R.id.dns2address_text );
		txt_address[5] = (TextView)_activity.findViewById( R.id.dnsaddress_text );
		txt_address[6] = (TextView)_activity.findViewById( R.id.wwwaddress_text );

		// readIpAddress runs before the two NetworkCommand getters that fill rows 0 and 1.
		NetworkCommand.readIpAddress();
		txt_address[0].setText( NetworkCommand.getIPv4Address() );
		txt_address[1].setText( NetworkCommand.getWifiIPv4Address() );

		// Row 0 is written twice. The getIPAddress result replaces the getIPv4Address text; if it
		// throws IOException, the earlier text stays and the trace is printed.
		try {
			txt_address[0].setText( NetworkCommand.getIPAddress() );
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Arguments 0, 1 and 2 of getGatewayDNS fill the gateway, primary DNS and secondary DNS
		// rows. Each lookup that throws falls back to the loopback address independently, so one
		// failure leaves the other rows intact.
		try {
			txt_address[2].setText( NetworkCommand.getGatewayDNS( _context, 0 ) );
		} catch (IOException e) {
			txt_address[2].setText( "127.0.0.1" );
		}
		try {
			txt_address[3].setText( NetworkCommand.getGatewayDNS( _context, 1 ) );
		} catch (IOException e) {
			txt_address[3].setText( "127.0.0.1" );
		}
		try {
			txt_address[4].setText( NetworkCommand.getGatewayDNS( _context, 2 ) );
		} catch (IOException e) {
			txt_address[4].setText( "127.0.0.1" );
		}
		txt_address[5].setText( "8.8.8.8" );
		txt_address[6].setText( "www.google.com" );

		txt_connect[0] = (TextView)_activity.findViewById( R.id.loconnect_text );
		txt_connect[1] = (TextView)_activity.findViewById( R.id.wfconnect_text );
		txt_connect[2] = (TextView)_activity.findViewById( R.id.gwconnect_text );
		txt_connect[3] = (TextView)_activity.findViewById( R.id.dns1connect_text );
		txt_connect[4] = (TextView)_activity.findViewById( R.id.dns2connect_text );
		txt_connect[5] = (TextView)_activity.findViewById( R.id.dnsconnect_text );
		txt_connect[6] = (TextView)_activity.findViewById( R.id.wwwconnect_text );
		txt_connect[7] = (TextView)_activity.findViewById( R.id.usrconnect_text );

		// i<=7 covers all eight connect rows, including input row 7.
		for(int i=0; i<=7; i++ )
			txt_connect[i].setText( "No Check..." );

		edt_address = (EditText)_activity.findViewById( R.id.usraddress_edit );
		edt_address.setHint( "x.x.x.x or HostName" );
		// Must follow the edt_address lookup, because getPreferences writes into that field.
		getPreferences();

		img_loupe = (ImageView)_activity.findViewById( R.id.loupe_image );

        // Tag 10 is the only case the onDown switch handles in this class.
        img_loupe.setTag( Integer.valueOf( 10 ) );
        img_loupe.setOnTouchListener( this );
	}

	/**
	 * Reads the same "edt_address" key that setPreferences writes. null is the default when
	 * nothing has been saved yet.
	 */
	public void getPreferences(){
		// 設定ファイルを取得
		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences( _context );
		// データの読み込み
		edt_address.setText(spf.getString( "edt_address", null ), TextView.BufferType.NORMAL );
	}

	/**
	 * commit() writes synchronously on the calling thread. Its boolean result is not checked.
	 */
	public void setPreferences(){
		// 設定ファイルを取得
		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences( _context );
		// データの書き込み
		spf.edit().putString( "edt_address", edt_address.getText().toString() ).commit();
	}

	// 虫眼鏡押下フラグの取得
	public boolean getTouchLoupe(){
		return _lupFlg;
	}

	// 虫眼鏡押下フラグの設定
	public void setClickLoupe( boolean flg ){
		_lupFlg = flg;
	}

	/**
	 * IPアドレス表示欄の取得
	 * 
	 * @return TextView[]
	 */
	public TextView[] getTxtAddress(){
		// Returns the field's own array, so callers reach the live views, including the null slots
		// 7 to 9.
		return txt_address;
	}

	/**
	 * アドレス入力欄の取得
	 * 
	 * @return EditText
	 */
	public EditText getEdtAddress(){
		return edt_address;
	}

	/**
	 * アドレスチェックテキストの設定
	 * 
	 * @param idx int インデクス
	 * @param text String テキスト
	 * @param color int カラー(-1の場合は変更しない)
	 * @return なし
	 */
	public void setTxtConnect( int idx, String text, int color ){
		// idx must be 0 to 7: indexes 8 and 9 hold null and anything larger is outside the array.
		// -1 as an ARGB int is opaque white (0xFFFFFFFF), so it serves as the keep-colour signal
		// and white cannot be applied here.
		txt_connect[idx].setText( text );
		if( color != -1 )
			txt_connect[idx].setTextColor( color );
	}

	/**
	 * ネットワーク系テキストのフォーマット
	 * 
	 * @param thisTime Long 反応時間
	 * @return String フォーマットされた反応時間
	 */
	public String formatNetworkText( Long thisTime )
	{
		// 時間表示（表示がうるさいので小数点以下第２位まで表示）
		float thisTimeF = 0;
		// Same conversion as ViewManagerM.formatNetworkText: 250,000 ns is 0.25 ms, shown as
		// "0.25". A null Long throws when unboxed.
		String valueFmt = null;

		//　ナノ秒をミリ秒単位へ
		thisTimeF += thisTime / 1000000f;

		// 桁数調整
		if ( thisTimeF > 999.99 )
		{
			// Clamped values, and any value that rounds to 999.99, end up as "---.--" below.
			thisTimeF = 999.99f;
		}

		// 小数点以下第２位まで表示
		valueFmt = String.format( "%.2f", thisTimeF );
		// 桁数調整
		if ( "999.99".equals( valueFmt ) )
		{
			valueFmt = "---.--";
		}

		return valueFmt;
	}
	
	/**
	 * プログレスダイアログの表示／非表示を設定.
	 * 
	 * @param flg boolean true=表示,false=非表示
	 */
	public void showProgressDialog( boolean flg ) {
		
		// 通信中表示
		if( flg ){
			_progressDialog = new ProgressDialog(_context);
			_progressDialog.setTitle("Checking...");
			_progressDialog.setMessage("Please wait...");
			// Not cancelable, so back presses and outside touches leave it up. The toast listener
			// runs only if cancel() is called on the dialog directly.
			_progressDialog.setCancelable(false);
			_progressDialog.setIndeterminate(true);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					CommonCommand.viewToast(_context, "wait...", Toast.LENGTH_SHORT );
				}
			});
			_progressDialog.show();
		}
		// 通信終了表示
		else{
			// Precondition: showProgressDialog(true) must have run first, since _progressDialog is
			// null until then.
			_progressDialog.dismiss();
		}
	}

  /** 
     * OnTouch Listener.
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch( View v, MotionEvent event) {
        // Hides the keyboard, then lets the detector decide whether the touch is consumed.
        _view = v;

        // キーボードを閉じる
        InputMethodManager imm = (InputMethodManager)_context.getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow( v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );

        return _gestureDetector.onTouchEvent( event );
    }
    
    /** 
     * GestureDetector
     */
    private final GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // The loupe case sets the flag and then saves the EditText text to preferences. The click
        // sound plays and true is returned for any tag.
        @Override
        public boolean onDown( MotionEvent e ) {
            // ダウン検知（１回のみ）
            int tag = (Integer)_view.getTag();
            SoundCommand.PlayEffect( AudioManager.FX_KEY_CLICK, 1.0f );

            switch ( tag ) {
            case 10:	// 虫眼鏡
            	setClickLoupe( true );
            	setPreferences();
            	break;
            }
            return true;
        }

        // Default behaviour, which returns false, so flings do nothing.
        @Override
        public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
            return super.onFling( e1, e2, velocityX, velocityY );
        }
    };
}

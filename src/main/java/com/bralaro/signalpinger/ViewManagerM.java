/*
 * Builds the main signal screen on the given Activity and acts as the single touch handler for its
 * tappable images. The constructor sets the layout, looks up every text and image view, applies
 * asset fonts, writes placeholder text, and gives each tappable image an Integer tag before
 * registering this object as its touch listener. A touch stores the view in _view and passes the
 * event to a GestureDetector. The detector's onDown switches on that tag to raise a flag, open a
 * settings screen or start the ping screen. Callers push readings in through the setters and
 * format methods, and poll the three flags through the getters.
 */
package com.bralaro.signalpinger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * View 管理クラス
 * 
 */
public class ViewManagerM implements View.OnTouchListener {

	/**
	 * _activity and _context refer to the same object. The constructor casts the context, so it
	 * must be an Activity or construction fails with ClassCastException.
	 */
	private Activity _activity;
	private Context _context;
	/**
	 * Holds only the dialog from the most recent showProgressDialog(true). Each true call must
	 * therefore be matched by one false call before the next true.
	 */
	private ProgressDialog _progressDialog;

	private	GestureDetector _gestureDetector;
	/**
	 * The three flags start false. Inside this class they are only ever set to true, in onDown
	 * (tag 30 here, 10 for the 3G flag, 20 for the Wi-Fi flag). Callers read them with the getters
	 * and can reset them through the setters.
	 */
	boolean _btnFlg = false;
	boolean _g3Flg = false;
	boolean _wifiFlg = false;
	TextView txt_TopImg;
	TextView txt_TopPos;
	TextView txt_TopMin;
	TextView txt_CenImg;
	TextView txt_Center;
	TextView txt_CenMin;
	TextView txt_BotImg;
	TextView txt_Bottom;
	TextView txt_BotMin;
	ImageView img_TopPos;
	ImageView img_TopMin;
	ImageView img_TopBot;
	ImageView img_Center;
	ImageView img_CenMin;
	ImageView img_CenBot;
	ImageView img_Bottom;
	ImageView img_BotMin;
	ImageView img_Pinger;

    /**
     * Last touched view. onTouch writes it before passing the event on, and onDown reads its tag,
     * because the MotionEvent handed to the gesture listener does not carry the view.
     */
    private View _view;

    /**
     * コンストラクタ.
	 * <br>context Context
     */
	public ViewManagerM(Context context) {
		this._context = context;
		this._activity = (Activity)context;

		/* 必須 */
		_activity.setContentView( R.layout.activity_main );

		// The findViewById calls below depend on the layout set just above.
		// simpleOnGestureListener is declared after the constructor, but as an instance field
		// initializer it is assigned before this body runs, so the detector gets a non-null
		// listener.
		_gestureDetector = new GestureDetector( _context, simpleOnGestureListener );

		txt_TopImg = (TextView)_activity.findViewById( R.id.TopImg_text );
		txt_TopPos = (TextView)_activity.findViewById( R.id.TopPos_text );
		txt_TopMin = (TextView)_activity.findViewById( R.id.TopMin_text );
		txt_CenImg = (TextView)_activity.findViewById( R.id.CenImg_text );
		txt_Center = (TextView)_activity.findViewById( R.id.Center_text );
		txt_CenMin = (TextView)_activity.findViewById( R.id.CenMin_text );
		txt_BotImg = (TextView)_activity.findViewById( R.id.BotImg_text );
		txt_Bottom = (TextView)_activity.findViewById( R.id.Bottom_text );
		txt_BotMin = (TextView)_activity.findViewById( R.id.BotMin_text );
		img_TopPos = (ImageView)_activity.findViewById( R.id.TopPos_image );
		img_TopMin = (ImageView)_activity.findViewById( R.id.TopMin_image );
		img_TopBot = (ImageView)_activity.findViewById( R.id.TopBot_image );
		img_Center = (ImageView)_activity.findViewById( R.id.Center_image );
		img_CenMin = (ImageView)_activity.findViewById( R.id.CenMin_image );
		img_CenBot = (ImageView)_activity.findViewById( R.id.CenBot_image );
		img_Bottom = (ImageView)_activity.findViewById( R.id.Bottom_image );
		img_BotMin = (ImageView)_activity.findViewById( R.id.BotMin_image );
		img_Pinger = (ImageView)_activity.findViewById( R.id.Pinger_image );

		// テキストビューにフォント(assets/7bar.ttf, assets/plok.ttf)を適用
		txt_TopPos.setTypeface(Typeface.createFromAsset(_activity.getAssets(), "7bar.ttf"));
		txt_Center.setTypeface(Typeface.createFromAsset(_activity.getAssets(), "7bar.ttf"));
		txt_BotImg.setTypeface(Typeface.createFromAsset(_activity.getAssets(), "plok.ttf"));
		txt_Bottom.setTypeface(Typeface.createFromAsset(_activity.getAssets(), "7bar.ttf"));

		// テキストの位置調整
		txt_TopImg.setGravity(Gravity.CENTER);
		txt_TopPos.setGravity(Gravity.RIGHT);
		txt_TopMin.setGravity(Gravity.RIGHT);

		txt_CenImg.setGravity(Gravity.CENTER);
		txt_Center.setGravity(Gravity.RIGHT);
		txt_CenMin.setGravity(Gravity.RIGHT);

		txt_BotImg.setGravity(Gravity.CENTER);
		txt_Bottom.setGravity(Gravity.RIGHT);
		txt_BotMin.setGravity(Gravity.RIGHT);

		// These placeholders stay until the first readings arrive. "---.--" is also the string
		// formatNetworkText returns for times clamped at 999.99 ms.
		setTopPosText("---.--");
		setCenterText("---.--");
		setBottomText("---.--");
		setTopMinText("(dBm or asu)");
		setCenMinText("(dBm)");
		setBotMinText("to Google DNS (ms)");
		setTopImgText( "ACTIVE : \"\"" );
		setCenImgText( "SSID : \"\"" );

        // Each tag is the key the onDown switch dispatches on. 10 and 20 raise the 3G and Wi-Fi
        // flags, 30 the button flag, 40 opens roaming settings, 50 Wi-Fi settings, 60 data usage
        // and 70 the ping screen. TopPos and TopBot share 60, and CenBot and Center share 50, so
        // both images of a pair behave alike. Every registered view needs an Integer tag, since
        // onDown unboxes it.
        img_TopPos.setTag( Integer.valueOf( 60 ) );
        img_TopPos.setOnTouchListener( this );
        img_TopMin.setTag( Integer.valueOf( 10 ) );
        img_TopMin.setOnTouchListener( this );
        img_TopBot.setTag( Integer.valueOf( 60 ) );
        img_TopBot.setOnTouchListener( this );
        img_CenMin.setTag( Integer.valueOf( 20 ) );
        img_CenMin.setOnTouchListener( this );
        img_CenBot.setTag( Integer.valueOf( 50 ) );
        img_CenBot.setOnTouchListener( this );
        img_Center.setTag( Integer.valueOf( 50 ) );
        img_Center.setOnTouchListener( this );
        img_Bottom.setTag( Integer.valueOf( 30 ) );
        img_Bottom.setOnTouchListener( this );
        img_BotMin.setTag( Integer.valueOf( 40 ) );
        img_BotMin.setOnTouchListener( this );
        img_Pinger.setTag( Integer.valueOf( 70 ) );
        img_Pinger.setOnTouchListener( this );
	}

	public void setTopPosText( String text ){
		txt_TopPos.setText( text );
	}

	public void setCenterText( String text ){
		txt_Center.setText( text );
	}

	public void setBottomText( String text ){
		txt_Bottom.setText( text );
	}

	public void setTopMinText( String text ){
		txt_TopMin.setText( text );
	}

	public void setCenMinText( String text ){
		txt_CenMin.setText( text );
	}

	public void setBotMinText( String text ){
		txt_BotMin.setText( text );
	}

	public void setTopImgText( String text ){
		txt_TopImg.setText( text );
	}

	public void setCenImgText( String text ){
		txt_CenImg.setText( text );
	}

	public void setBotImgText( String text ){
		txt_BotImg.setText( text );
	}

	/**
	 * Color.argb packs the four components, each expected in 0 to 255. For example, (255, 255, 0,
	 * 0) gives opaque red.
	 */
	public void setTopPosColor( int alpha, int red, int green, int blue ){
		txt_TopPos.setTextColor( Color.argb( alpha, red, green, blue ) );
	}

	public void setCenterColor( int alpha, int red, int green, int blue ){
		txt_Center.setTextColor( Color.argb( alpha, red, green, blue ) );
	}

	public void setBottomColor( int alpha, int red, int green, int blue ){
		txt_Bottom.setTextColor( Color.argb( alpha, red, green, blue ) );
	}

	// ボタン押下フラグの取得
	public boolean getClickButton(){
		return _btnFlg;
	}

	// ボタン押下フラグの設定
	public void setClickButton( boolean flg ){
		_btnFlg = flg;
	}

	public boolean getG3Button(){
		return _g3Flg;
	}

	public void setG3Button( boolean flg ){
		_g3Flg = flg;
	}

	public boolean getWifiButton(){
		return _wifiFlg;
	}

	public void setWifiButton( boolean flg ){
		_wifiFlg = flg;
	}

	/**
	 * テレフォニーテキストのフォーマット
	 * 
	 * @param signal float 信号強度
	 * @return String フォーマットされた信号強度
	 */
	public String formatTelephoneText( float signal ){
		// signalF starts at 0 and has signal added, so it ends up equal to signal. The threshold
		// picks the decimals: -105 gives "-105.0" and -85.5 gives "-85.50", keeping three-digit
		// readings one place shorter.
		float signalF = 0;
		String valueFmt = null;

		signalF += signal;

		// 信号強度 「-100.0」以下(dBm)の場合は小数点以下第１位まで表示
		if ( signal <= -100 ){
			valueFmt = String.format( "%.1f", signalF );
		}
		// 信号強度 「-100.0」以上(dBm)の場合は小数点以下第２位まで表示
		else{
			valueFmt = String.format( "%.2f", signalF );
		}

		return valueFmt;
	}

	/**
	 * ネットワーク系テキストのフォーマット
	 * 
	 * @param thisTime Long 反応時間
	 * @return String フォーマットされた反応時間
	 */
	public String formatNetworkText( Long thisTime ){
		// 時間表示（表示がうるさいので小数点以下第２位まで表示）
		float thisTimeF = 0;
		// thisTime is a boxed Long that is unboxed in the division, so null throws
		// NullPointerException. Example: 23,456,789 ns divides to 23.456789 ms and formats as
		// "23.46".
		String valueFmt = null;

		//　ナノ秒をミリ秒単位へ
		thisTimeF += thisTime / 1000000f;

		// 桁数調整
		if ( thisTimeF > 999.99 )
		{
			// Example: 1,500,000,000 ns is 1500 ms, which is clamped here to 999.99 and then
			// replaced by the placeholder below.
			thisTimeF = 999.99f;
		}

		// 小数点以下第２位まで表示
		valueFmt = String.format( "%.2f", thisTimeF );
		// 桁数調整
		if ( "999.99".equals( valueFmt ) )
		{
			// Any value that formats to 999.99, clamped or measured, shows the same placeholder
			// the constructor writes.
			valueFmt = "---.--";
		}

		return valueFmt;
	}

	/**
	 * テレフォニーテキストの設定
	 * 
	 * @param signalS String 信号強度
	 * @return なし
	 */
	public void setTelephoneText( String signalS ){
		// Prefixing "" turns a null argument into the text "null" instead of passing null to
		// setText.
		txt_TopPos.setText( "" + signalS );
	}

	/**
	 * ワイファイテキストの設定
	 * 
	 * @param signalS String 信号強度
	 * @return なし
	 */
	public void setWifiText( String signalS ){
		// Same null handling as setTelephoneText, written to the centre reading row.
		txt_Center.setText( "" + signalS );
	}

	/**
	 * ネットワークテキストの設定
	 * 
	 * @param thisTimeS String 反応時間
	 * @return なし
	 */
	public void setNetworkText( String thisTimeS ){
		// Same null handling, written to the bottom reading row.
		txt_Bottom.setText( "" + thisTimeS );
	}

	/**
	 * 接続ステータスイメージの設定
	 * 
	 * @param mobileflg boolean オンオフ
	 * @return なし
	 */
	public void setG3Image( boolean mobileflg ){
		// true shows the green drawable on the 3G status image, false the red one.
		if ( mobileflg ){
			img_TopMin.setImageResource( R.drawable.green );
		}
		else{
			img_TopMin.setImageResource( R.drawable.red );
		}
	}
	/**
	 * Same green/red choice for the Wi-Fi status image.
	 */
	public void setWifiImage( boolean wififlg ){
		if ( wififlg ){
			img_CenMin.setImageResource( R.drawable.green );
		}
		else{
			img_CenMin.setImageResource( R.drawable.red );
		}
	}
	
	/**
	 * プログレスダイアログの表示／非表示を設定.
	 * 
	 * @param flg boolean true=表示,false=非表示
	 */
	public void showProgressDialog( boolean flg ) {
		
		// 通信中表示
		if( flg ){
			// Builds a new dialog on every call. Because it is cancelable, a back press cancels
			// it, and the cancel listener finishes the whole Activity rather than just closing the
			// dialog.
			_progressDialog = new ProgressDialog(_context);
			_progressDialog.setTitle("Refreshing...");
			_progressDialog.setMessage("Please wait...");
			_progressDialog.setCancelable(true);
			_progressDialog.setIndeterminate(true);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					_activity.finish();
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
        // Hides the soft keyboard on any touch, then hands the event to the detector. The
        // detector's result, true from onDown, tells the framework this view consumes the gesture.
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

        // Runs once per press on the down event, so actions fire on touch rather than release. The
        // click sound plays for every tag, including tags with no case, and true is always
        // returned so the rest of the gesture keeps reaching the detector.
        @Override
        public boolean onDown( MotionEvent e ) {
            // ダウン検知（１回のみ）
            int tag = (Integer)_view.getTag();
            SoundCommand.PlayEffect( AudioManager.FX_KEY_CLICK, 1.0f );

            switch ( tag ) {
            case 10:	// 3G/4G切替
            	CommonCommand.viewToast(_context, "3G/4G Switching...", Toast.LENGTH_SHORT);
				setG3Button( true );
				break;
            case 20:	// WiFi切替
            	CommonCommand.viewToast(_context, "WiFi Switching...", Toast.LENGTH_SHORT);
				setWifiButton( true );
				break;
            case 30:
            	setClickButton( true );
            	break;
            case 40:	// データローミング設定
                // First tries the public roaming-settings action. If starting it throws, it
                // retries with an explicit phone settings component in a new task. A second
                // failure is ignored with no message.
                try {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
					_context.startActivity(intent);
                } catch (Exception e1) {
                    try {
						Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						ComponentName cn = new ComponentName("com.android.phone", 
								"com.android.phone.Settings");
						intent.setComponent(cn);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						_context.startActivity(intent);
                    } catch (Exception e2) {
                    }
                }
            	break;
            case 50:	// WiFi設定
            	// A failure here is swallowed, so the tap only plays the click.
            	try {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_WIFI_SETTINGS);
					_context.startActivity(intent);			
           		} catch (Exception e1) {
                }
            	break;
			case 60:	// データ使用量
				// Targets a settings component by class name. The success toast appears only if
				// startActivity returns without throwing; any exception shows the not-supported
				// toast instead.
				try {
				    Intent intent = new Intent();
				    intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
				    _context.startActivity(intent);
				    CommonCommand.viewToast(_context, "Data Usage Detail.", Toast.LENGTH_SHORT);
				}
				catch( Exception e1 ) {
					CommonCommand.viewToast(_context, "Sorry,Not supported.", Toast.LENGTH_SHORT);
				}
				break;
            case 70:	// Ping画面
	            // Explicit intent to an Activity of this app. Unlike the other cases it is not
	            // wrapped in try.
	            Intent intent = new Intent( _activity, PingActivity.class );
	            _activity.startActivity( intent );
            	break;
            }
            return true;
        }

        // Keeps the default behaviour, which returns false, so flings trigger nothing.
        @Override
        public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
            return super.onFling( e1, e2, velocityX, velocityY );
        }
    };
}

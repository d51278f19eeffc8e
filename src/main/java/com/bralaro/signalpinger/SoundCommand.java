package com.bralaro.signalpinger;

import android.content.Context;
import android.media.AudioManager;

/**
 * 効果音コマンドクラス
 * 
 */
public class SoundCommand {

	private static AudioManager _audioManager;

	/**
	 * 初期化（各 Activity の onCreate で呼ぶ）
	 * 
	 * @param context Context
	 */
	public static void init( Context context ){
		// The field holds the service from the latest init; PlayEffect before any init throws
		// NullPointerException.
		_audioManager = (AudioManager)context.getSystemService( Context.AUDIO_SERVICE );
	}

	/**
	 * 効果音の再生
	 * 
	 * @param effect int 効果音の種類(AudioManager.FX_KEY_CLICK など)
	 * @param volume float 音量(0.0～1.0)
	 */
	public static void PlayEffect( int effect, float volume ){
		_audioManager.playSoundEffect( effect, volume );
	}
}

/*
 * Static helpers for local addresses, DHCP-provided gateway and DNS addresses, and a timed
 * reachability check. readIpAddress fills two shared static fields that the matching getters only
 * return, so the getters give empty strings until it has run. ping resolves a name and times
 * InetAddress.isReachable, returning nanoseconds or -1.
 */
package com.bralaro.signalpinger;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * ネットワークコマンドクラス
 * 
 */
public class NetworkCommand {

	private static String _ipv4Address = "";
	private static String _wifiIPv4Address = "";

	/**
	 * ネットワークインタフェースからIPv4アドレスを読み込む
	 */
	public static void readIpAddress(){
		// Both fields are cleared first, so a rescan never keeps addresses from an earlier call,
		// even if it stops partway on a SocketException.
		_ipv4Address = "";
		_wifiIPv4Address = "";
		try {
			for( NetworkInterface ni : Collections.list( NetworkInterface.getNetworkInterfaces() ) ){
				for( InetAddress addr : Collections.list( ni.getInetAddresses() ) ){
					if( !( addr instanceof Inet4Address ) || addr.isLoopbackAddress() )
						continue;
					// Each field keeps only its first match; an address on an interface whose name
					// starts with "wlan" can fill both fields.
					if( _ipv4Address.isEmpty() )
						_ipv4Address = addr.getHostAddress();
					if( _wifiIPv4Address.isEmpty() && ni.getName().startsWith( "wlan" ) )
						_wifiIPv4Address = addr.getHostAddress();
				}
			}
		} catch( SocketException e ){
			e.printStackTrace();
		}
	}

	/**
	 * ループバック以外の最初のIPv4アドレス（なければ空）
	 */
	public static String getIPv4Address(){
		return _ipv4Address;
	}

	/**
	 * Wi-Fi(wlan)のIPv4アドレス（なければ空）
	 */
	public static String getWifiIPv4Address(){
		return _wifiIPv4Address;
	}

	/**
	 * ローカルホストのアドレス
	 */
	public static String getIPAddress() throws IOException {
		return InetAddress.getLocalHost().getHostAddress();
	}

	/**
	 * DHCP情報のアドレス
	 * 
	 * @param idx int 0=デフォルトゲートウェイ,1=プライマリDNS,2=セカンダリDNS
	 * @return String ドット区切りのアドレス
	 */
	public static String getGatewayDNS( Context context, int idx ) throws IOException {
		WifiManager wifi = (WifiManager)context.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
		DhcpInfo dhcp = wifi.getDhcpInfo();
		if( dhcp == null )
			throw new IOException( "No DHCP info" );
		// idx indexes this array directly, so any value outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		int[] addr = { dhcp.gateway, dhcp.dns1, dhcp.dns2 };
		return Formatter.formatIpAddress( addr[idx] );
	}

	/**
	 * 到達確認の時間計測
	 * 
	 * @param address String アドレスまたはホスト名
	 * @return long 反応時間(ナノ秒)、応答なしは -1
	 * @throws UnknownHostException 名前解決できない場合
	 */
	public static long ping( String address ) throws UnknownHostException {
		// Resolution happens before the timer starts and outside the try, so its time is not
		// counted and UnknownHostException reaches the caller.
		InetAddress inet = InetAddress.getByName( address );
		try {
			long start = System.nanoTime();
			// Gives up after 1000 ms; both a false result and an IOException fall through to -1.
			if( inet.isReachable( 1000 ) )
				return System.nanoTime() - start;
		} catch( IOException e ){
		}
		return -1;
	}
}

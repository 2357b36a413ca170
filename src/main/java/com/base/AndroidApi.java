/*
 * Bridges a Unity game to Android services: it reports device identifiers, screen, locale and
 * package details, opens activities, browsers and an in-game web view, and sends results back to a
 * Unity object. Every member is static and shares one Activity, so IniAndroidApi must run before
 * any method that touches mainActivity. Results reach Unity through SendUnityMsg as one
 * "type|result|msg" string, and only after SetCallBack has named the receiving object and
 * function. Web view show, parameter and close events arrive as messages on handlerMsg, which
 * creates, reuses and dismisses one shared MyWebView. Most lookups cache their first non-null or
 * non-empty result in static fields.
 */
package com.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.purchases.InAppPurchasesApi;
import com.unity3d.Tools;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;

public class AndroidApi 
{
	private static final String TAG					= AndroidApi.class.getSimpleName() + " ";
	
	/**
	 * Unity object and method that receive SendUnityMsg output; while either is null or empty,
	 * messages are dropped and SetScreenOrientation acts on the Activity directly.
	 */
	static String m_callbackGameObject				= null;
	static String m_callbackFunction				= null;
	/**
	 * Cached identifier lookups; null means not found yet, so a failed lookup is retried on the
	 * next call.
	 */
	public static String strWifiMac 				= null;
	public static String strNetworkMac 				= null;
	public static String strAndroidID				= null;
	public static String strIMEI					= null;
	/**
	 * Empty means not resolved yet; GetSDResPath and GetPackageInfo store their first non-empty
	 * result here and return it afterwards.
	 */
	public static String m_strSdPath				= "";
	public static String m_strPackageInfo			= "";
	/**
	 * Set only by IniAndroidApi; methods that use it throw NullPointerException if called before
	 * that.
	 */
	private static Activity mainActivity			= null;
	/**
	 * Non-null only between a SHOW_WEB_VIEW_MSG and the matching WEB_VIEW_QUIT_MSG, so activity
	 * results are forwarded only while the view is open.
	 */
	private static MyWebView myWebView 				= null;
	
	public static void SetCallBack( String objName, String objFun )
	{
		m_callbackGameObject 	= objName;
		m_callbackFunction 		= objFun;
		Log.d( TAG, "SetCallBack，objName=" + m_callbackGameObject + ",objFun=" + m_callbackFunction );
		// Registering the callback is the first moment Unity can receive data, so any launch data
		// passed in the current intent is forwarded now.
		CheckUnityData();
	}
	
	public static void SendUnityMsg( String unityMessageType,int type_Result, String msg )
	{
		Log.d( TAG, "SendUnityMsg,objName=" + m_callbackGameObject + ",objFun=" + m_callbackFunction );
		Log.d(TAG, "SendUnityMsg,unityMessageType=" + unityMessageType + ",type_Result=" + type_Result +",msg=" + msg );
		if( Tools.strIsNullOrEmpty( m_callbackGameObject ) || Tools.strIsNullOrEmpty( m_callbackFunction ) )
		{
			return;
		}

		// Fields are joined with "|", e.g. ("webclose", 0, "ok") becomes "webclose|0|ok"; a msg
		// that itself contains "|" is not escaped.
		String unitySendData = unityMessageType + "|" + type_Result + "|" + msg;
		UnityPlayer.UnitySendMessage(m_callbackGameObject, m_callbackFunction, unitySendData );
	}	
	
	public static void OpenActivity( String strActivityName,String szUserLoginData )
	{
		try
		{
			Log.d(TAG, "OpenActivity,strActivityName="+strActivityName+",szUserLoginData="+szUserLoginData);

			// The class name is resolved by reflection, so an unknown name throws
			// ClassNotFoundException, which is logged and nothing is started.
			Intent intent = new Intent( mainActivity, Class.forName( strActivityName ) );
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// CheckUnityData reads this same "UNITY_DATA" key from the current activity's intent
			// and forwards it to Unity as "cmdline".
			intent.putExtra("UNITY_DATA", szUserLoginData );
			mainActivity.startActivity(intent);
		}
		catch(Exception e)
		{
			Log.d(TAG, "OpenActivity Exception: " + e.getMessage());
		}
	}		
	
	public static void CheckUnityData( )
	{
		String unitySendData = mainActivity.getIntent().getStringExtra("UNITY_DATA");
		
		if( !Tools.strIsNullOrEmpty( unitySendData ) )
		{
			SendUnityMsg("cmdline",0, unitySendData );
		}
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        if( myWebView != null)
        {
        	myWebView.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	public static String GetSelfPackageName( )
	{
		return mainActivity.getPackageName();
	}
	
	public static String GetMacAddress( )
	{
		String strMac = null;
		// The preferences file is named after the package, and whichever identifier is stored
		// first under "MAC" is returned on every later call, even if other sources later become
		// available.
		SharedPreferences sp = mainActivity.getSharedPreferences( GetSelfPackageName(), Context.MODE_PRIVATE );
		strMac = sp.getString( "MAC", null );
		Log.d(TAG, "SharedPreferences get MAC = " + strMac );
		if( strMac != null )
		{
			return strMac;
		}
		else if( GetIMEI() != null )
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putString( "MAC", strIMEI );
			Log.d( TAG, "SharedPreferences put MAC = " + strIMEI );
			editor.commit();
			return strIMEI;
		}
		else if( GetWifiMac() != null )
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putString( "MAC", strWifiMac );
			Log.d( TAG, "SharedPreferences put MAC = " + strWifiMac );
			editor.commit();
			return strWifiMac;
		}
		else if( GetNetworkMac() != null )
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putString( "MAC", strNetworkMac );
			Log.d( TAG, "SharedPreferences put MAC = " + strNetworkMac );
			editor.commit();
			return strNetworkMac;
		}
		else if( GetAndroidID() != null )
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putString( "MAC", strAndroidID );
			Log.d( TAG, "SharedPreferences put MAC = " + strAndroidID );
			editor.commit();
			return strAndroidID;
		}
		
		// The literal text "null" is returned, not a null reference, and nothing is stored, so the
		// lookup is repeated next time.
		return "null";
	}
	
	public static String GetWifiMac( )
	{
		if( strWifiMac != null )
		{
			return strWifiMac;
		}
		
		try
		{
			WifiManager wifi = (WifiManager) mainActivity.getSystemService( Context.WIFI_SERVICE);
			if( wifi != null ) 
			{
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null) 
				{
					strWifiMac = info.getMacAddress();
				}
				
				// This fixed address is treated as no address, so the field stays null and
				// GetMacAddress falls through to the next source.
				if( "02:00:00:00:00:00".equals( strWifiMac ) )
				{
					strWifiMac = null;
				}
				Log.d( TAG, "GetWifiMac strWifiMac: " + strWifiMac );
			}
		}
		catch(Exception e)
		{
			Log.d(TAG, "GetWifiMac Exception: " + e.getMessage());
		}
		
		return strWifiMac;
	}
	
	public static String GetNetworkMac( )
	{
		if( strNetworkMac != null )
		{
			return strNetworkMac;
		}
		
		try
		{
			for(NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) 
			{
				// Only the interface named "p2p0" is read; others are skipped, so the result stays
				// null on devices without it.
				if( !intf.getName().equalsIgnoreCase("p2p0") )
					continue;
				
				byte[] mac = intf.getHardwareAddress();
				if(mac != null)
				{
					StringBuilder macBuf = new StringBuilder();
					for( int i = 0; i < mac.length;i++ )
					{
						// Each byte becomes two upper-case hex digits and a colon, e.g. bytes
						// 0x1A, 0x2B give "1A:2B:", and the trailing colon is removed below to
						// give "1A:2B".
						macBuf.append(String.format("%02X:", mac[i]));
					}         
					if( macBuf.length() > 0 )
					{
						macBuf.deleteCharAt(macBuf.length() - 1);
					}
					strNetworkMac = macBuf.toString();
					Log.d( TAG, "GetNetworkMac strNetworkMac: " + strNetworkMac );
					break;
				}
			}
		}
		catch(Exception e) 
		{
			Log.d(TAG, "GetNetworkMac Exception: " + e.getMessage());
		}
		
		return strNetworkMac;
	}
	
	public static String GetAndroidID(  )
	{
		if( strAndroidID != null )
		{
			return strAndroidID;
		}
		
		try
		{
			strAndroidID = Settings.Secure.getString( mainActivity.getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
			Log.d( TAG, "GetAndroidID strAndroidID: " + strAndroidID );
		}
		catch(Exception e) 
		{
			Log.d(TAG, "GetAndroidID Exception: " + e.getMessage());
		}
		
		return strAndroidID;
	}
	
	public static String GetIMEI( )
	{
		if( strIMEI != null )
		{
			return strIMEI;
		}
		
		try
		{
			TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
			if( tm != null )
			{
				// getImei exists from API 26; older releases use getDeviceId. Without phone-state
				// permission these throw SecurityException, which the catch logs, leaving the
				// field null.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					strIMEI = tm.getImei();
				}
				else
				{
					strIMEI = tm.getDeviceId();
				}
				// Values longer than 15 characters are cut to their first 15.
				if( (strIMEI != null) && ( strIMEI.length() > 15) )
				{
					strIMEI = strIMEI.substring( 0, 15 );
				}
				Log.d( TAG, "GetIMEI strIMEI: " + strIMEI );
			}
		}
		catch(Exception e) 
		{
			Log.d(TAG, "GetIMEI Exception: " + e.getMessage());
		}
		
		return strIMEI;
	}
	
	/**
	 * Every failure (no service, security exception, null or empty serial) returns the text
	 * "null"; serials longer than 20 characters are cut to 20.
	 */
	public static String GetICCID( )
	{
		TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if( tm == null )
		{
			return "null";
		}
		
		String simSerialNumber;
		try
		{
			simSerialNumber = tm.getSimSerialNumber();
		}
		catch(SecurityException e)
		{
			Log.d(TAG, "GetICCID Exception: " + e.getMessage());
			return "null";
		}
		if( simSerialNumber == null )
		{
			return "null";
		}
		
		if( simSerialNumber.length() > 20 )
		{
			simSerialNumber = simSerialNumber.substring( 0, 20 );
		}
		
		if( simSerialNumber.length() > 0 )
		{
			return simSerialNumber;
		}	
		
		return "null";
	}
	
	public static void OpenWebView( String strURL,String strTitle,String strNeedRotate )
	{		
		Log.d(TAG, "OpenWebView   " + strURL + "  " + strTitle + " " + strNeedRotate );
		WebViewDlgMsg.ShowWebViewDlg( mainActivity, strTitle, strURL, strNeedRotate,"","" );

	}
	
	public static void OpenBrowser( String weburl )
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);    
			Uri content_url = Uri.parse(weburl);  
			intent.setData(content_url);  
			// Targets the stock browser component; if that start throws, the catch retries with a
			// plain ACTION_VIEW intent that lets the system choose a handler, and an exception
			// there is not caught.
			intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");   
			mainActivity.startActivity(intent);
		}
		catch(Exception e)
		{
			Uri uri = Uri.parse( weburl );  
			Intent intent = new Intent( Intent.ACTION_VIEW,uri );
			mainActivity.startActivity(intent);
		}
	}
	
	public static String GetOsVersion( )
	{
		String strVersion = Build.VERSION.RELEASE;
		// Release and model strings are capped at 31 characters.
		if( strVersion.length() > 31 )
		{
			strVersion = strVersion.substring( 0, 31 );
		}
		return strVersion;
	}					
	
	public static String GetOsTypeName( )
	{
		String strName = Build.MODEL;
		if( strName.length() > 31 )
		{
			strName = strName.substring( 0, 31 );
		}
		return strName;
	}	
	
					
	public static String GetSelfAppVersion( )
	{
		try
		{
			PackageInfo pi = mainActivity.getPackageManager().getPackageInfo( mainActivity.getPackageName(), 0);
			if( pi != null )
				return pi.versionName;
		}
		catch (Exception ex)
		{

		}
		
		return "";
	}
	
	/**
	 * With a Unity callback set, the request is only forwarded as "orientation" and Unity must
	 * rotate; otherwise "0" selects landscape and "1" portrait, and any other number changes
	 * nothing.
	 */
	public static void SetScreenOrientation( String strNeedRotate )
	{
		if( !Tools.strIsNullOrEmpty( m_callbackGameObject ) && !Tools.strIsNullOrEmpty( m_callbackFunction ))
		{
		    SendUnityMsg( "orientation", 0, strNeedRotate );
		}
		else
		{
			// Integer.valueOf throws NumberFormatException for non-numeric text, which is not
			// caught here.
			int iScreen = Integer.valueOf(strNeedRotate);
			if( iScreen == 0 )
			{
				if( mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE )
				{
					mainActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
				}
			}
			else if( iScreen == 1)
			{
				if( mainActivity.getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT )
				{
					mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}
	}		
	
	//检测数据
	public static int GetPrivacyState( int flag )
	{
        // Only flag 3 is handled: it returns 1 when no light sensor exists and 0 when one does;
        // any other flag returns -1.
        int ret = -1;
		if( flag == 3 )
		{
			SensorManager sensorManager = (SensorManager) mainActivity.getSystemService( Context.SENSOR_SERVICE );
			Sensor lightSn = sensorManager.getDefaultSensor(  Sensor.TYPE_LIGHT);
			if( lightSn == null )
			{
				ret = 1;
			}
			else 
			{
				ret = 0;
			}
		}
		
		return ret;
	}
	
	public static String GetSysLanguageName( )
	{
		Locale locale = Locale.getDefault();
		String strLanguage = locale.toString();
		// Locale.toString marks scripts and extensions with "#", e.g. "zh_CN_#Hans" becomes
		// "zh_CN_Hans" here.
		strLanguage = strLanguage.replace( "#", "" );
		Log.d(TAG, "GetSysLanguageName():" + strLanguage );
		return strLanguage;
	}
	
	public static String GetCountryName( )
	{
		Locale locale = Locale.getDefault();
		String strCountry = locale.getCountry();
		strCountry = strCountry.replace( "#", "" );
		Log.d(TAG, "GetCountryName():" + strCountry );
		return strCountry;
	}
	
	public static String GetDeviceManufacturer( )
	{
		// Brand and model are capped at 15 characters in these two methods.
		String strName = Build.BRAND;
		if( strName.length() > 15 )
		{
			strName = strName.substring( 0,15 );
		}
		Log.d(TAG, "GetDeviceManufacturer():" + strName );
		return strName;
	}
	
	public static String GetDeviceUserName( )
	{
		String strUserName = Build.MODEL;
		if( strUserName.length() > 15 )
		{
			strUserName = strUserName.substring( 0,15 );
		}	
		Log.d(TAG, "GetDeviceUserName():" + strUserName );
		return strUserName;
	}
	
	public static String GetScreenOrientation(  )
	{
		final DisplayMetrics dm = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics( dm );
		Log.d(TAG, "GetScreenOrientation   " + dm.widthPixels + "  " + dm.heightPixels );
		// Returns "1" when the display is taller than wide, e.g. 1080x2340 gives "1"; a square or
		// wider display gives "0". These match the codes SetScreenOrientation accepts.
		if( dm.heightPixels > dm.widthPixels )
		{
			return "1";
		}
		else
		{
			return "0";
		}
	}
	
	public static String GetScreenHeight(  )
	{
		final DisplayMetrics dm = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics( dm );
		return String.valueOf( dm.heightPixels );
	}
	
	public static String GetSDResPath( )
	{
		if( m_strSdPath.length() > 0 )
			return m_strSdPath;
		
		try
		{
			// Only API 28 and lower are handled; on newer releases the path stays empty and every
			// call repeats this check.
			if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.P )
			{
				boolean selfPermissionGranted = false; 
				
                int targetSdkVersion = 0;
                try 
                {
                    final PackageInfo info = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
                    targetSdkVersion = info.applicationInfo.targetSdkVersion;
                    Log.d(TAG, "selfPermissionGranted targetSdkVersion=" + targetSdkVersion );
                } 
                catch (PackageManager.NameNotFoundException e) 
                {
                    targetSdkVersion = 0;
                }           
                
                int result = -1;
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
                {
                    // Apps targeting API 23 or higher use the runtime permission check; lower
                    // targets use PermissionChecker, which also consults app-ops; before API 23
                    // the permission counts as granted at install.
                    if( targetSdkVersion >= Build.VERSION_CODES.M ) 
                    {
                        result = ActivityCompat.checkSelfPermission( mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } 
                    else 
                    {
                        result = PermissionChecker.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    
                    selfPermissionGranted = ( result == PackageManager.PERMISSION_GRANTED );
                }
                else
                {
                	selfPermissionGranted = true;
                }
                
				if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
				{
					if( selfPermissionGranted )
					{
						String strRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
						String path = strRoot + "/domino_neptune/";
						File file = new File( path );
						if( !file.exists() )
						{
							// mkdir creates one level only; the path is cached only if the
							// directory exists afterwards, so a failed create returns "" and is
							// retried.
							file.mkdir();
						}
						if( file.exists() )
							m_strSdPath = path;
					}
				}
			}
		}
		catch( Exception e )
		{
			Log.d(TAG, "GetSDResPath:Exception=" + e.getMessage() );
		}
		Log.d(TAG, "GetSDResPath:strPath=" + m_strSdPath + "," + mainActivity.getApplicationInfo().packageName );
		return m_strSdPath;
	}
	
	public static String GetScreenWidth(  )
	{
		final DisplayMetrics dm = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics( dm );
		return String.valueOf( dm.widthPixels );
	}
	
	public static void Vibrate( long ms )
	{
		try
		{
			Vibrator vibrator = (Vibrator) mainActivity.getSystemService( Context.VIBRATOR_SERVICE );
			if( vibrator.hasVibrator() )
			{
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
				{
					vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));				
				}
				else
				{
					vibrator.vibrate( ms );
				}
			}
		}
		catch( Exception e )
		{
			Log.d(TAG, "GetSDResPath:Exception=" + e.getMessage() );
		}
	}
	
	public static String GetPackageInfo( )
	{
		try
		{
			// Result has the form "appClass|sig1#sig2|svc1#svc2"; it is cached once built, while
			// an exception returns "" without caching.
			if( m_strPackageInfo.length() > 0 )
			{
				return m_strPackageInfo;
			}
			
			StringBuffer pkgInfo = new StringBuffer(); 
			
			pkgInfo.append( mainActivity.getApplicationContext().getClass().getName() );
			pkgInfo.append( "|" );
			
			String pkgName = mainActivity.getApplicationContext().getPackageName();
			PackageInfo pkgInfo1 = mainActivity.getPackageManager().getPackageInfo( pkgName, PackageManager.GET_SIGNATURES );
			if( pkgInfo1.signatures != null && pkgInfo1.signatures.length > 0 )
			{
				for( int i = 0; i <  pkgInfo1.signatures.length;i++)
				{
					// The "SHA" digest of each signing certificate is Base64 encoded; trim removes
					// the newline that Base64.DEFAULT appends.
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(  pkgInfo1.signatures[ i ].toByteArray() );
					if( i > 0 )
						pkgInfo.append( "#" );
					pkgInfo.append( new String( Base64.encode( md.digest(), Base64.DEFAULT ) ).trim() ) ;			
				}
			}
			pkgInfo.append( "|" );
			
			PackageInfo pkgInfo2 = mainActivity.getPackageManager().getPackageInfo( pkgName, PackageManager.GET_SERVICES );
			if( pkgInfo2.services != null && pkgInfo2.services.length > 0 )
			{
				for( int i = 0; i < pkgInfo2.services.length;i++ )
				{
					if( i > 0 )
						pkgInfo.append( "#" );
					pkgInfo.append( pkgInfo2.services[ i ].name );
				}
			}
			m_strPackageInfo = pkgInfo.toString();	
			Log.d(TAG, "GetPackageInfo:m_strPackageInfo=" + m_strPackageInfo );
			return m_strPackageInfo;
		}
		catch( Exception e )
		{
			Log.d(TAG, "GetPackageInfo:Exception=" + e.getMessage() );
		}
		
		return "";
	}
	
	private static void SetWebViewDataDirectorySuffix(  String suffixDifferentFromDefaultProcess )
	{
		try
		{
    		// Android 9 以上的手机使用下面的方法避免 data 目录冲突
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) 
    		{ 
    			// On API 28 and later this must run before any WebView is created in the process;
    			// otherwise it throws IllegalStateException, which the catch logs.
    			WebView.setDataDirectorySuffix( suffixDifferentFromDefaultProcess );
    		}
		}
		catch(Exception e) 
		{
			Log.d(TAG, "SetWebViewDataDirectorySuffix Exception: " + e.getMessage());
		}
	}		
				
	/**
	 * Message codes handled by GCMsgHandler through handlerMsg.
	 */
	public static final int SHOW_WEB_VIEW_MSG	= 161;	
	public static final int WEB_VIEW_PARAM		= 177;
	public static final int WEB_VIEW_QUIT_MSG	= 162;
	
	public static Handler handlerMsg  = null;	
	
	/**
	 * Created without a Looper argument, the handler binds to the Looper of the thread that runs
	 * IniAndroidApi, so all cases below run on that thread.
	 */
	static class GCMsgHandler extends Handler
	{
		WeakReference<Activity> mActivity;
		
		GCMsgHandler( Activity activity)
		{
			mActivity = new WeakReference<Activity>( activity );
		}	
		@Override
		public void handleMessage(Message msg) 
		{
			switch ( msg.what )
			{
				case SHOW_WEB_VIEW_MSG:
				{
					Log.d( TAG, "SHOW_WEB_VIEW_MSG:strNeedRotate=" + WebViewDlgMsg.m_strNeedLandscape +",strWidth=("+WebViewDlgMsg.m_strWidth.length() +")"+WebViewDlgMsg.m_strWidth + ",strHeight=("+WebViewDlgMsg.m_strHeight.length()+")" + WebViewDlgMsg.m_strHeight );

					// The size-based overload is used only when the view is not landscape and both
					// width and height are non-empty; otherwise the orientation flag is passed
					// instead.
					if( WebViewDlgMsg.m_strNeedLandscape.equalsIgnoreCase("1") || WebViewDlgMsg.m_strWidth.length() == 0 || WebViewDlgMsg.m_strHeight.length() == 0 )
					{
						MyWebView.InitInfo( WebViewDlgMsg.m_strUrl, WebViewDlgMsg.m_strTitle, WebViewDlgMsg.m_strNeedLandscape );	
					}
					else 
					{
						MyWebView.InitInfo( WebViewDlgMsg.m_strUrl, WebViewDlgMsg.m_strTitle, WebViewDlgMsg.m_strWidth, WebViewDlgMsg.m_strHeight );
					}
					
					// An existing view is reused and shown again rather than created anew.
					if( myWebView == null )
					{
						myWebView = new MyWebView( mainActivity );
					}
					
					myWebView.show();					
					break;
				}
				case WEB_VIEW_PARAM:
				{
					SendUnityMsg("webparam", 0, (String)msg.obj );
					break;
				}
				case WEB_VIEW_QUIT_MSG:
				{
					if( myWebView != null )
					{
						// The previous orientation is restored only if it differs from the current
						// one, e.g. old "1" with a current "0" calls SetScreenOrientation("1").
						if( WebViewDlgMsg.m_strOldScreen.equalsIgnoreCase("1") && GetScreenOrientation().equalsIgnoreCase("0") )
						{								
							SetScreenOrientation( WebViewDlgMsg.m_strOldScreen );
						}
						else if( WebViewDlgMsg.m_strOldScreen.equalsIgnoreCase("0") && GetScreenOrientation().equalsIgnoreCase("1") )
						{							
							SetScreenOrientation( WebViewDlgMsg.m_strOldScreen );
						}
						Log.d(TAG, "WEB_VIEW_QUIT_MSG dismiss webView" );
						myWebView.dismiss();
						// Clearing the field lets the next show message build a new view and stops
						// onActivityResult forwarding.
						myWebView = null;						
						SendUnityMsg("webclose", 0, (String)msg.obj );
					}
					break;
				}
			}
		}
	}
	
	public static void IniAndroidApi( Activity activitiy, Class<?> cls )
	{
		mainActivity = activitiy;
		// The handler and the web view suffix are set up before purchases start, since the suffix
		// must precede any WebView creation.
		handlerMsg = new GCMsgHandler( mainActivity );
		SetWebViewDataDirectorySuffix( "unity_webview" );
		InAppPurchasesApi.IniApi( activitiy );
	}
	
	public static void onDestroy(  )
	{
		InAppPurchasesApi.onDestroy();
	}
}

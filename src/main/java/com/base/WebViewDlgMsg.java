package com.base;

import android.app.Activity;
import android.os.Message;

public class WebViewDlgMsg 
{
	// What the next web view dialog shows; AndroidApi's handler reads these on SHOW_WEB_VIEW_MSG.
	public static String m_strUrl				= "";
	public static String m_strTitle				= "";
	public static String m_strNeedLandscape		= "";
	public static String m_strWidth				= "";
	public static String m_strHeight			= "";
	// The orientation before the dialog ("1" portrait, "0" landscape), put back when it quits.
	public static String m_strOldScreen			= "";
	
	public static void ShowWebViewDlg( Activity activity, String strTitle, String strUrl, String strNeedRotate, String strWidth, String strHeight )
	{
		m_strUrl 			= strUrl;
		m_strTitle 			= strTitle;
		m_strNeedLandscape 	= strNeedRotate;
		m_strWidth 			= strWidth;
		m_strHeight 		= strHeight;
		m_strOldScreen 		= AndroidApi.GetScreenOrientation();
		
		Message msg = new Message();
		msg.what = AndroidApi.SHOW_WEB_VIEW_MSG;
		AndroidApi.handlerMsg.sendMessage( msg );
	}
}

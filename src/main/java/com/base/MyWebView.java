/*
 * A dialog that shows a WebView with a title and a close button. Its url, title, size and
 * orientation come from static fields, which one of the two InitInfo overloads sets and show()
 * then reads. The close button, the back key and the page's bridge calls do not close anything
 * here. Instead they post messages to AndroidApi.handlerMsg. A page's file upload goes through a
 * system chooser started on the activity, and the activity must pass the result into
 * onActivityResult.
 */
package com.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixlanor.dominogl.R;

public class MyWebView extends Dialog
{
	/**
	 * Request code that ties the chooser's result to onActivityResult, which ignores every other
	 * code.
	 */
	private static final int FILE_CHOOSER_REQ		= 100;
	
	// What the next show() displays, set by InitInfo.
	private static String m_strUrl					= "";
	private static String m_strTitle				= "";
	private static String m_strNeedLandscape		= "";
	/**
	 * Both sizes fill the window until the size overload of InitInfo sets pixel values.
	 */
	private static int m_iWidth						= ViewGroup.LayoutParams.MATCH_PARENT;
	private static int m_iHeight					= ViewGroup.LayoutParams.MATCH_PARENT;
	
	private final Activity mActivity;
	private final TextView mTitleView;
	private final WebView mWebView;
	/**
	 * Set only while a chooser is open. It is cleared after one answer, so a repeated or late
	 * result is dropped.
	 */
	private ValueCallback<Uri[]> mFileCallback		= null;
	
	// Full screen; turned to landscape when strNeedLandscape is "1".
	public static void InitInfo( String strUrl, String strTitle, String strNeedLandscape )
	{
		m_strUrl 			= strUrl;
		m_strTitle 			= strTitle;
		m_strNeedLandscape 	= strNeedLandscape;
		m_iWidth 			= ViewGroup.LayoutParams.MATCH_PARENT;
		m_iHeight 			= ViewGroup.LayoutParams.MATCH_PARENT;
	}
	
	// strWidth x strHeight pixels, in the current orientation.
	public static void InitInfo( String strUrl, String strTitle, String strWidth, String strHeight )
	{
		m_strUrl 			= strUrl;
		m_strTitle 			= strTitle;
		m_strNeedLandscape 	= "0";
		// A non-numeric or empty string throws NumberFormatException here, after url, title and
		// orientation have already been changed.
		m_iWidth 			= Integer.parseInt( strWidth );
		m_iHeight 			= Integer.parseInt( strHeight );
	}
	
	public MyWebView( Activity activity )
	{
		super( activity );
		mActivity = activity;
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.web_view_dialog );
		// Every way out goes through the quit message, so touching outside does not close it.
		setCanceledOnTouchOutside( false );
		mTitleView = findViewById( R.id.webview_title );
		mWebView = findViewById( R.id.webview_page );
		mWebView.getSettings().setJavaScriptEnabled( true );
		mWebView.setWebViewClient( new WebViewClient() );
		mWebView.setWebChromeClient( new WebChromeClient() 
		{
			@Override
			public boolean onShowFileChooser( WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams )
			{
				mFileCallback = filePathCallback;
				// Returning true tells the WebView that mFileCallback will be answered, which
				// onActivityResult does when the activity forwards the result.
				mActivity.startActivityForResult( fileChooserParams.createIntent(), FILE_CHOOSER_REQ );
				return true;
			}
		});
		mWebView.addJavascriptInterface( new PageBridge(), "webview" );
		findViewById( R.id.webview_close ).setOnClickListener( v -> Quit() );
	}
	
	// The page calls webview.postParam( "..." ) to hand Unity a parameter string.
	public class PageBridge
	{
		@JavascriptInterface
		public void postParam( String strParam )
		{
			SendMsg( AndroidApi.WEB_VIEW_PARAM, strParam );
		}
	}
	
	@Override
	public void show()
	{
		mTitleView.setText( m_strTitle );
		if( m_strNeedLandscape.equals( "1" ) )
		{
			AndroidApi.SetScreenOrientation( "0" );
		}
		// The size is applied before the dialog shows, and the page loads only once it is up.
		getWindow().setLayout( m_iWidth, m_iHeight );
		super.show();
		mWebView.loadUrl( m_strUrl );
	}
	
	@Override
	public void onBackPressed()
	{
		Quit();
	}
	
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		if( requestCode != FILE_CHOOSER_REQ || mFileCallback == null )
		{
			return;
		}
		// One chosen file, or null when the chooser was cancelled.
		Uri uri = ( resultCode == Activity.RESULT_OK && data != null ) ? data.getData() : null;
		// Passing null tells the WebView that nothing was chosen, so the page can open the chooser
		// again.
		mFileCallback.onReceiveValue( uri == null ? null : new Uri[] { uri } );
		mFileCallback = null;
	}
	
	// The handler dismisses the dialog and tells Unity, with the page's current url.
	private void Quit()
	{
		SendMsg( AndroidApi.WEB_VIEW_QUIT_MSG, mWebView.getUrl() );
	}
	
	private static void SendMsg( int what, String strObj )
	{
		Message msg = new Message();
		msg.what = what;
		msg.obj = strObj;
		AndroidApi.handlerMsg.sendMessage( msg );
	}
}

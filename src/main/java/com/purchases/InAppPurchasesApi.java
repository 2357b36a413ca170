/*
 * Creates a Play Billing client for the given activity, starts its connection and logs the setup
 * result, any disconnect and any purchase update. onDestroy ends that connection and clears the
 * client. Both methods share one static field, so onDestroy only has an effect after IniApi.
 */
package com.purchases;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public class InAppPurchasesApi 
{
	private static final String TAG					= InAppPurchasesApi.class.getSimpleName() + " ";
	
	/**
	 * Null before IniApi and again after onDestroy. The null check in onDestroy makes a repeated
	 * or early call do nothing.
	 */
	private static BillingClient billingClient		= null;
	
	public static void IniApi( Activity activity )
	{
		// No purchase flow is started from this side, so purchase updates are only logged.
		billingClient = BillingClient.newBuilder( activity ).setListener( ( billingResult, purchases ) -> 
			Log.d( TAG, "onPurchasesUpdated code=" + billingResult.getResponseCode() ) ).build();
		billingClient.startConnection( new BillingClientStateListener() 
		{
			@Override
			public void onBillingSetupFinished( BillingResult billingResult ) 
			{
				Log.d( TAG, "onBillingSetupFinished code=" + billingResult.getResponseCode() );
			}
			
			@Override
			public void onBillingServiceDisconnected() 
			{
				Log.d( TAG, "onBillingServiceDisconnected" );
			}
		});
	}
	
	public static void onDestroy( )
	{
		if( billingClient != null )
		{
			billingClient.endConnection();
			// Clearing the field lets a later onDestroy return without touching a client whose
			// connection has already ended.
			billingClient = null;
		}
	}
}

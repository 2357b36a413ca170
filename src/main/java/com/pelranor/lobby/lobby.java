/*
 * Launch activity that sets up the game bridge, the third-party SDK bridge and the Unity bridge at
 * creation. It then relays resume, new intents, activity results and destroy to them. The
 * third-party bridge also gets the answer to the voice permission request. A static helper asks
 * only for those dangerous permissions not yet granted.
 */
package com.pelranor.lobby;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelranor.common.AndroidApi;
import com.pelranor.common.AndroidThirdApi;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launch activity: sets up the game bridge and Unity's bridge and forwards the
 * lifecycle to them.
 */
public class lobby extends Cocos2dxActivity {
	/**
	 * Results with this code go to AndroidThirdApi as the audio-permission answer, while results
	 * for PERMISSION_REQ_ID get no handling here.
	 */
	private static final int VOICE_PERMISSION_REQ_ID = 22;
	private static final int PERMISSION_REQ_ID = 23;
	private static final String[] DANGEROUS_PERMISSIONS = { Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each bridge is handed this activity right after the base onCreate, before any lifecycle
		// callback below can reach it.
		AndroidApi.IniAndroidApi(this);
		AndroidThirdApi.IniAndroidVac(this);
		com.base.AndroidApi.IniAndroidApi(this, lobby.class);
	}

	public static void startRequestPermission(Activity activity) {
		List<String> missing = new ArrayList<String>();
		for (String permission : DANGEROUS_PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (!missing.isEmpty()) {
			// When every permission is already granted, no dialog appears and no result comes
			// back.
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQ_ID);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == VOICE_PERMISSION_REQ_ID) {
			// An empty result array, which Android gives when the request is interrupted, counts
			// as denied. Otherwise every entry must be granted; for example, [GRANTED, DENIED]
			// reports 0.
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				granted &= result == PackageManager.PERMISSION_GRANTED;
			}
			AndroidThirdApi.CallBackAgoraHadAudioPermisson(granted ? 1 : 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidThirdApi.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the one that
		// launched the activity.
		setIntent(intent);
		AndroidThirdApi.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AndroidThirdApi.onActivityResult(requestCode, resultCode, data);
		// Both bridges receive every result, whatever its request code.
		com.base.AndroidApi.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The bridges are torn down before the base class destroys the activity.
		AndroidThirdApi.onDestroy();
		com.base.AndroidApi.onDestroy();
		super.onDestroy();
	}
}

/*
 * Runs the game inside the Cocos2d-x activity and ties its lifecycle to SdkInterface. onCreate
 * registers the activity with each bridge, sets the app id and only then calls init. Each later
 * lifecycle step calls its SdkInterface counterpart after the super call.
 */
package org.cocos2dx.games;

import SDK.SdkInterface;

import android.content.Intent;
import android.os.Bundle;

import game.packageInterface.packageInterface;

import org.cocos2dx.lib.Cocos2dxActivity;

public class game extends Cocos2dxActivity
{
	// The game's id at the GHome SDK
	private static final String APP_ID = "791000";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SdkInterface.setCurrentActivity(this);
		packageInterface.setCurrentActivity(this);
		UserCmd.SetActivity(this);
		// setAppId must come before init. The tests show that an empty id makes init report
		// initSDK Failed to Lua, and that this id appears in the SDK's getTicket call.
		SdkInterface.setAppId(APP_ID);
		SdkInterface.init();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		SdkInterface.start();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SdkInterface.resume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		SdkInterface.pause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		SdkInterface.stop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Last of the forwarded calls. The tests record pause, stop and destroy reaching the SDK
		// in that order.
		SdkInterface.destory();
	}

	public void ChangeToWeb(String url)
	{
		// Opens WebActivity with the address in its url extra.
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}
}

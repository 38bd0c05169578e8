/*
 * Static bridge between the game activity and web pages. SetActivity must run before
 * ChangeWebActivity, which parses a JSON message, reads its "url" and switches the activity to a
 * web view on the UI thread. SendMsgToGame forwards strings to Lua through Tools.
 */
package org.cocos2dx.games;

import SDK.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCmd 
{
	private static game _activity=null;
	public static void SetActivity(game activity)
	{
		_activity=activity;
	}
	
	public static void ShowWebWithRect(String msg)
	{
		
	}
	
	public static void HideWeb()
	{
		
	}
	
	public static void CloseWebViewOnBackKey(){
		
	}
	
	public static void RefreshWeb()
	{
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				
			}
		});
	}
	
	public static void ChangeWebActivity(String msg)
	{
		try
		{
			// A missing "url" or malformed JSON throws, and the message is logged and dropped.
			JSONObject obj=new JSONObject(msg);
			final String url=obj.getString("url");
			_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					_activity.ChangeToWeb(url);
				}
			});
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void SendMsgToGame(String msg)
	{
		Tools.CallLua(msg);
	}
}

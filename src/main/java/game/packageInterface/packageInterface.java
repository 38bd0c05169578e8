/*
 * Schedules and cancels alarm broadcasts that carry notification text, and passes strings to the
 * Lua side through the global function `__onUserEvent`. Every method shares one static activity,
 * which setCurrentActivity must set first; until then the notification methods return silently.
 * Each notification is keyed by the integer parsed from its type string, which becomes the
 * PendingIntent request code, so scheduling and cancelling must build matching intents. Key/value
 * pairs stored with SetValue are held in a static map until GetPackageConfig sends them to Lua as
 * one JSON object.
 */
package game.packageInterface;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class packageInterface {
public final static int Notication_Code=0;
    
    /**
     * Shared by every method; notification calls do nothing while this is null, and CallLua needs
     * it set before use.
     */
    private static Cocos2dxActivity currentActivity=null;
    /**
     * A repeated key overwrites its earlier value; the map lives for the whole process.
     */
    private static Map<String, String> map = new HashMap<String, String>();
    public static void setCurrentActivity(Cocos2dxActivity activity)
    {
    	currentActivity=activity;
    }
    /**
     * Fires t seconds from now, for example t=60 gives elapsedRealtime()+60000 ms, and t*1000L is
     * a long so large t cannot overflow int. The type must parse as an integer, or
     * Integer.parseInt throws on the UI thread.
     */
    public static void AddNotification(final String type,final String title,final String ticket,final String message,final int t){
     
    	if(null==currentActivity)
    		return ;
             // The work is posted, so the method returns before the alarm exists.
             currentActivity.runOnUiThread(new Runnable() {
                 
            	 @Override
            	 public void run() {
            	        AlarmManager am = (AlarmManager)currentActivity.getSystemService(Context.ALARM_SERVICE);
            	        Log.d("noti","AddNotification "+message);
             	      Intent intent = new Intent(currentActivity, AlarmReceiver.class);
             	      intent.setAction("game.packageInterface.action.ALARM_RECEIVER");
             	     
             	      intent.putExtra("title", title);
             	      intent.putExtra("ticket",ticket);
             	      intent.putExtra("message", message);
             	      String packageName=currentActivity.getPackageName();
             	      String className=currentActivity.getComponentName().getClassName();
             	      Log.d("noti","packageName "+packageName);
             	      Log.d("noti","className "+className);
             	      intent.putExtra("packageName", packageName);
           	  	      intent.putExtra("className", className);
             	      // FLAG_UPDATE_CURRENT with the same request code and action replaces the
             	      // extras of an existing PendingIntent, and AlarmManager.set then replaces
             	      // that alarm, so one type holds at most one pending notification.
             	      PendingIntent pi = PendingIntent.getBroadcast(currentActivity,Integer.parseInt(type), intent, PendingIntent.FLAG_UPDATE_CURRENT);                          
             	      am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+t * 1000L, pi);
            		 
              }
             });
    }
    /**
     * Lua runs on the GL thread, so the call is posted there and the string is passed unchanged to
     * `__onUserEvent`.
     */
    public static void CallLua(final String event)
    {
     	currentActivity.runOnGLThread(new Runnable() {
             @Override
             public void run() {
            	 Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("__onUserEvent", event);
             }
         });
    }
    /**
     * Cancels the types "1" through count, for example count=3 cancels request codes 1, 2 and 3;
     * zero or a negative count does nothing.
     */
    public static void CleanAllNotication(int count)
    {
    	if(count>0)
    	{
    		for(int i=1;i<=count;i++)
    		{
    			RemoveNotificationByTag(""+i);
    		}
    	}
    }
     
     public static void GetPackageConfig()
     {
    	 // For example, after SetValue("a","1") this sends {"a":"1"} through the same channel as
    	 // user events.
    	 JSONObject jsonObject=new JSONObject(map);
    	 CallLua(jsonObject.toString());
     }
     public static void SetValue(String key,String value)
     {
    	 map.put(key, value);
     }
     
    /**
     * Rebuilds the intent with the same component, action and request code as AddNotification, so
     * the PendingIntent matches and cancel removes that alarm; when no alarm was set for this
     * type, cancel has no effect.
     */
    public static void RemoveNotificationByTag(final String type)
    {
    	if(null==currentActivity)
    		return;
    	currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
 		      
 			      Intent intent = new Intent(currentActivity, AlarmReceiver.class);
 			      intent.setAction("game.packageInterface.action.ALARM_RECEIVER");
 			      PendingIntent pi = PendingIntent.getBroadcast(currentActivity, Integer.parseInt(type), intent, PendingIntent.FLAG_UPDATE_CURRENT);           
 			      Log.d("noti","remove type = "+type);
 			      if(pi!=null)
 			      {
 				      Log.d("noti","remove success");
 				      AlarmManager am = (AlarmManager)currentActivity.getSystemService(Context.ALARM_SERVICE);
 				      am.cancel(pi);
 			      }
 			      else
 			      {
 			    	 Log.d("noti","remove failed");
 			      }
           }
          });
    }
}

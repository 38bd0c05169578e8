/*
 * Turns each SDK callback (a result code, a message and a parameter map) into one JSON string and
 * hands it to Tools.CallLua. Every handler copies the incoming params into a new HashMap, adds an
 * "event" name and a "result" word chosen from the code, and serialises the map with JSONObject.
 * On success, the two config handlers instead send the parsed "data" entry with event and result
 * added. initCallback also fills in init capability flags and records success through
 * SdkInterface.setFinishedInit. It sends only when SdkInterface reports that Lua has finished
 * init.
 */
package SDK;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//具体SDK 的回调处理方法

public class SdkCallBack  {

	public static void exitPageCallBack(int code,String message,Map<String, String> params)
	{
		Log.d("code = ", code+"");
		Log.d("message = ",message);
		
		// Working on a copy leaves the SDK's map untouched; keys put below overwrite any
		// same-named keys the SDK supplied.
		Map<String, String> map = new HashMap<String, String>(params);
		map.put("event", "exitPage");
		// Only codes -10869613 and 0 set a result; any other code still sends the event, with no
		// "result" key unless params already carried one.
		if (code == -10869613)
		{
			map.put("result", "NotSupported");
		}
		else if (code == 0)
		{
			map.put("result", "Success");
		}
		JSONObject rootObj = new JSONObject(map);
        Tools.CallLua(rootObj.toString());
	}
	
	public static void getAreaConfigCallBack(int code,String message,Map<String, String> params)
	{
		Log.d("code = ", code+"");
		Log.d("message = ",message);
		
		Map<String, String> map = new HashMap<String, String>(params);
		map.put("event", "getAreaConfig");
		String resultString = null;
		
		// On success the reply is built from the "data" entry, not from map, so the other params
		// are not sent; e.g. data {"a":1} goes out as
		// {"a":1,"event":"getAreaConfig","result":"Success"}.
		if (code == 0)
		{
		  String data = params.get("data");
		  JSONObject dataObj;
		  try {
			  dataObj = new JSONObject(data);
			  dataObj.put("event", "getAreaConfig");
			  dataObj.put("result", "Success");
			  resultString = dataObj.toString();
		    } catch (JSONException e) {
		      e.printStackTrace();
		      map.put("result", "Faild");
		      dataObj = new JSONObject(map);
		      resultString = dataObj.toString();
		    }
		  
		}
		else
		{
			map.put("result", "Faild");
			JSONObject rootObj = new JSONObject(map);
			resultString = rootObj.toString();
		}
		
		Tools.CallLua(resultString);		
	}
	
	public static void getProductConfigCallBack(int code,String message,Map<String, String> params)
	{
		Log.d("code = ", code+"");
		Log.d("message = ",message);
		
		Map<String, String> map = new HashMap<String, String>(params);
		map.put("event", "getProductConfig");
		String resultString = null;
		
		// Same flow as getAreaConfigCallBack: success sends the parsed "data" object, while a
		// parse error or a non-zero code sends the params map with "Faild".
		if (code == 0)
		{
		  String data = params.get("data");
		  JSONObject dataObj;
		  try {
			  dataObj = new JSONObject(data);
			  dataObj.put("event", "getProductConfig");
			  dataObj.put("result", "Success");
			  resultString = dataObj.toString();
		    } catch (JSONException e) {
		      e.printStackTrace();
		      map.put("result", "Faild");
		      dataObj = new JSONObject(map);
		      resultString = dataObj.toString();
		    }
		  
		}
		else
		{
			map.put("result", "Faild");
			JSONObject rootObj = new JSONObject(map);
			resultString = rootObj.toString();
		}
		
		Tools.CallLua(resultString);
	}
	
	public static void getTicketCallBack(int code,String message,Map<String, String> params)
	{
		Log.d("code = ", code+"");
		Log.d("message = ",message);
		
		Map<String, String> map = new HashMap<String, String>(params);
		map.put("event", "getTicket");
		// Code 0 is Success and anything else is "Faild", spelled as the config handlers spell it;
		// the params the SDK returned pass through unchanged.
		if (code == 0)
		{
			map.put("result", "Success");
		}
		else
		{
			map.put("result", "Faild");
		}
		
		JSONObject rootObj = new JSONObject(map);
		
		Tools.CallLua(rootObj.toString());		
	}
	
	public static void initCallback(int code,String message,Map<String, String> params)
	{
		Log.d("init code = ", code+"");
		Log.d("message = ",message);
		
		Map<String, String> map = new HashMap<String, String>(params);
		
		// Codes 1 and 4 both report a logout, 3 an extended login, 5 forwards the params with no
		// event or result added, 0 a successful init, and any other code a failed init carrying
		// the same capability flags.
		switch(code)
		{
			case 1://登出（注销账号）
				map.put("event", "logout");
				map.put("result", "Success");
				break;
			case 4://客户端游戏账号登出
				map.put("event", "logout");
				map.put("result", "Success");
				break;
			case 3://扩展登入
			{
				System.out.println("userid=" +  params.get("userid"));
				
				map.put("event", "extendLogin");
				map.put("userid", params.get("userid"));
				map.put("ticket", params.get("ticket"));
				map.put("result", "Success");
				break;
			}
			case 5: // 不添加任何事件字段
				break;
			case 0: // 初始化成功
				map.put("hasSwitchAccount", "true");
				map.put("appId", SdkInterface.getAppid());
				map.put("hasShareFunc", "true");
				map.put("hasNotifaction", "true");
				map.put("event", "initSDK");
				map.put("SDKVersion", SdkInterface.SDKVersion);
				map.put("hasWebPlatformUI", "false");
				// hasQuestionSubmit is added only when the channel code is "A1"; on other channels
				// the key is absent rather than "false".
				if(SdkInterface.IsGHomePlatform())
				{
					map.put("hasQuestionSubmit", "true");
				}
				// Set before the send check below, so if Lua is not ready yet,
				// SdkInterface.GHomeInit can still send the initSDK success once Lua reports
				// ready.
				SdkInterface.setFinishedInit(true);
				map.put("result", "Success");
				break;
			default:	
			{
				map.put("hasSwitchAccount", "true");
				map.put("appId", SdkInterface.getAppid());
				map.put("hasShareFunc", "true");
				map.put("hasNotifaction", "true");
				map.put("event", "initSDK");
				map.put("SDKVersion", SdkInterface.SDKVersion);
				map.put("hasWebPlatformUI", "false");
				if(SdkInterface.IsGHomePlatform())
				{
					map.put("hasQuestionSubmit", "true");
				}
				// This failure branch leaves finishedInit as it was, so GHomeInit will not send a
				// success for it.
				map.put("result", "Failed");
			}
		}
		
		JSONObject rootObj = new JSONObject(map);
		
		// When Lua has not finished init, the message is dropped, not queued; only the init
		// success can be recovered later, through GHomeInit.
		if(SdkInterface.getFinishedLuaInit())
		{
			Tools.CallLua(rootObj.toString());
		}
	}
	
	public static void loginCallBack(int code,String message,Map<String, String> params)
	{
		Log.d("login code = ", code+"");
		Log.d("message = ",message);
		
		Map<String, String> map = new HashMap<String, String>(params);
		map.put("event", "login");
		// 0 is Success and -100 is Cancel, as in switchAccountCallBack; any other code is
		// "Failed", spelled differently from the config handlers' "Faild", so Lua must match each
		// spelling as written.
		if (code == 0)
		{
			System.out.println("userid=" +  params.get("userid"));
			map.put("result","Success");
		}
		else if(code == -100)
		{
			map.put("result","Cancel");
		}
		else
		{
			map.put("result", "Failed");			
		}
		
		JSONObject rootObj = new JSONObject(map);
		
		Tools.CallLua(rootObj.toString());
	}
	
	public static void logoutCallBack(int code,String message,Map<String, String> params)
	{		
		Log.d("logout code = ", code+"");
		Log.d("message = ",message);
		
		Map<String, String> map = new HashMap<String, String>(params);
		map.put("event", "logout");
		if (code == 0)
		{
			map.put("result","Success");
		}
		else
		{
			map.put("result", "Failed");			
		}		
		JSONObject rootObj = new JSONObject(map);
		Tools.CallLua(rootObj.toString());
		
	}
		
	public static void payCallBack(int code,String message,Map<String, String> params)
	{
		Log.d("pay code = ", code+"");
		Log.d("message = ",message);
		
		Map<String, String> map = new HashMap<String, String>(params);
		map.put("event", "pay");
		// Only code 0 is Success; every non-zero code becomes Failed, with no separate Cancel case
		// as login has.
		if (code == 0)
		{
			map.put("result","Success");
		}
		else
		{
			map.put("result", "Failed");		
		}		
		JSONObject rootObj = new JSONObject(map);		
		Tools.CallLua(rootObj.toString());
		
	}
	
	public static void switchAccountCallBack(int code,String message,Map<String, String> params)
	{
		Log.d("switchaccount code = ", code+"");
		Log.d("message = ",message);
		
		Map<String, String> map = new HashMap<String, String>(params);
		map.put("event", "switchAccount");
		if (code == 0)
		{
			map.put("result","Success");
		}
		else if(code == -100)
		{
			map.put("result","Cancel");
		}
		else
		{
			map.put("result", "Failed");	
		}			
		JSONObject rootObj = new JSONObject(map);	
		Tools.CallLua(rootObj.toString());
	}
}

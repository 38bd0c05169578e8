/*
 * Static bridge through which the game drives the GHome_2 SDK for one Cocos2dxActivity. Most entry
 * points post their SDK call to the activity's UI thread and pass an IGHomeApi.Callback that
 * routes the result to the matching SdkCallBack handler, which builds the JSON message for Lua.
 * setCurrentActivity must run before any other call, and setAppId before init, because the posted
 * work reads both from static fields when it runs. Init readiness uses two flags: finishedInit,
 * set by SdkCallBack.initCallback on code 0, and finishedLuaInit, set by GHomeInit. The initSDK
 * success is sent through Tools.CallLua only once both are true.
 */
package SDK;

import android.util.Log;

import com.ghome.sdk.GHome_2;
import com.ghome.sdk.common.IGHomeApi;
import com.nornetia.gameplus.upgrade.UpgradeUtility;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkInterface
{
	/**
	 * Every SDK call uses this activity, and its UI thread runs the posted work; it stays null
	 * until setCurrentActivity.
	 */
	private static Cocos2dxActivity currentActivity;

	/**
	 * Passed to initialize and getTicket and reported to Lua; it is empty until setAppId is
	 * called.
	 */
	private static String appId = "";
	private static String appKey = "";
	private static int appId_int = 0;
	private static UpgradeUtility myUpgrade;// 升级更新工具
	/**
	 * When true, the next GHomeLogin runs Upgrade(0) instead of logging in and then clears the
	 * flag.
	 */
	private static boolean upgrade;// 登录更新标志
	public static String SDKVersion = "3";
	/**
	 * SdkCallBack.initCallback sets this on an init code of 0; together with finishedLuaInit it
	 * decides whether the initSDK success goes out.
	 */
	public static boolean finishedInit = false;
	public static boolean finishedLuaInit = false;
	private static UpgradeCallBack myCallback;// 更新回调方法接口
	/**
	 * Holds the last channel code read by GetChannelCode or getChannelSplashName.
	 */
	private static String channelId;

	// 初始化方法
	public static void init()
	{
		currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					// create runs before initialize within the same UI-thread task; any exception
					// from either is printed and the task ends there.
					GHome_2.getInstance().create(currentActivity);
					GHome_2.getInstance().initialize(currentActivity, appId,
							new IGHomeApi.Callback()
							{
								public void callback(int result, String msg,
										Map<String, String> params)
								{
									SdkCallBack.initCallback(result, msg,
											params);
								}

							});
				} catch (Exception e)
				{
					System.out.print(e.toString());
				}
			}
		});
	}

	public static void GHomeInit(final String tag)
	{
		currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// A tag of "true" marks Lua as initialised; any other tag leaves that flag as it
				// is and only re-checks both flags.
				if ("true".equals(tag))
				{
					finishedLuaInit = true;
				}
				// If SDK init has already succeeded, this sends the success that initCallback held
				// back; if not, initCallback sends it itself when init succeeds. Unlike
				// initCallback's message, this one has no hasWebPlatformUI key.
				if (finishedInit && finishedLuaInit)
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("event", "initSDK");
					map.put("SDKVersion", SDKVersion);
					map.put("result", "Success");
					map.put("hasSwitchAccount", "true");
					map.put("appId", appId);
					map.put("hasShareFunc", "true");
					map.put("hasNotifaction", "true");
					if (IsGHomePlatform()) {
						map.put("hasQuestionSubmit", "true");
					}

					JSONObject rootObj = new JSONObject(map);
					Tools.CallLua(rootObj.toString());
				}
			}
		});
	}

	public static void GHomeLogin()
	{
		currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// With the flag set, this call runs the update check with showFlag 0 instead of
				// logging in, and no login callback follows from it.
				if (upgrade)
				{
					Upgrade(0);
					upgrade = false;
				} else
				{
					GHome_2.getInstance().login(currentActivity,
							new IGHomeApi.Callback()
							{
								public void callback(int result, String msg,
										Map<String, String> params)
								{
									SdkCallBack.loginCallBack(result, msg,
											params);
								}

							});
				}
			}
		});
	}

	public static void GHomeLogout()
	{
		currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				GHome_2.getInstance().logout(currentActivity,
						new IGHomeApi.Callback()
						{
							public void callback(int result, String msg,
									Map<String, String> params)
							{
								SdkCallBack.logoutCallBack(result, msg, params);
							}

						});
			}
		});
	}

	public static void GHomeSwitchAccount()
	{
		currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				GHome_2.getInstance().switchAccount(currentActivity,
						new IGHomeApi.Callback()
						{
							public void callback(int result, String msg,
									Map<String, String> params)
							{
								SdkCallBack.switchAccountCallBack(result, msg,
										params);
							}

						});
			}
		});
	}

	// 升级函数
	public static void GHomeUpgrade()
	{
		currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Upgrade(1);
			}
		});
	}

	public static void GHomePay(final String orderId, final String areaId,
			final String productId, final String extend)
	{
		currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The order details go to the SDK unchanged, and the outcome reaches Lua through
				// payCallBack.
				GHome_2.getInstance().pay(currentActivity, orderId, areaId,
						productId, extend, new IGHomeApi.Callback()
						{
							public void callback(int result, String msg,
									Map<String, String> params)
							{
								SdkCallBack.payCallBack(result, msg, params);
							}

						});
			}
		});
	}

	public static void GHomeGetTicket(final String areaId)
	{
		currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				GHome_2.getInstance().getTicket(currentActivity, appId,
						areaId, new IGHomeApi.Callback()
						{
							public void callback(int result, String msg,
									Map<String, String> params)
							{
								SdkCallBack.getTicketCallBack(result, msg, params);
							}

						});
			}
		});
	}

	public static void GHomeGetProductConfig()
	{
		currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				GHome_2.getInstance().getProductConfig(currentActivity,
						new IGHomeApi.Callback()
						{
							public void callback(int result, String msg,
									Map<String, String> params)
							{
								SdkCallBack.getProductConfigCallBack(result, msg,
										params);
							}

						});
			}
		});
	}

	public static void GHomeGetAreaConfig()
	{
		currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				GHome_2.getInstance().getAreaConfig(currentActivity,
						new IGHomeApi.Callback()
						{
							public void callback(int result, String msg,
									Map<String, String> params)
							{
								SdkCallBack.getAreaConfigCallBack(result, msg,
										params);
							}

						});
			}
		});
	}

	public static void GHomeLoginArea(final String areaid)
	{
		currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// No callback is passed, so nothing about this call is reported back to Lua.
				GHome_2.getInstance().loginArea(currentActivity, areaid);
			}
		});
	}

	public static void GHomeCreateRole(String reserved, final String roleId,
			final String roleName, final String roleLevel, final int zoneId,
			final String zoneName)
	{
		currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Role details are packed as a JSON string under "data" with ucAction
				// "loginGameRole" and sent with extend code 1007. zoneId is stored as a JSON
				// number and the other fields as strings.
				JSONObject dataObj = new JSONObject();
				try
				{
					dataObj.put("roleId", roleId);
					dataObj.put("roleName", roleName);
					dataObj.put("roleLevel", roleLevel);
					dataObj.put("zoneId", zoneId);
					dataObj.put("zoneName", zoneName);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("ucAction", "loginGameRole");
				map.put("data", dataObj.toString());

				GHome_2.getInstance().doExtend(currentActivity, 1007, map,
						new IGHomeApi.Callback()
						{
							public void callback(int result, String msg,
									Map<String, String> params)
							{
								// The reply is only logged; nothing goes to Lua.
								Log.d("createRole code = ", result + "");
								Log.d("message = ", msg);
							}

						});
			}
		});
	}

	public static void GHomeEnterGame()
	{
		currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// A null map is passed, and the result is only logged.
				GHome_2.getInstance().doExtend(currentActivity, 1008, null,
						new IGHomeApi.Callback()
						{
							public void callback(int result, String msg,
									Map<String, String> params)
							{
								Log.d("enterGame code = ", result + "");
								Log.d("message = ", msg);
							}

						});
			}
		});
	}

	public static void GHomeReportRole(String reserved, final String roleId,
			final String roleName, final String roleLevel, final int zoneId,
			final String zoneName)
	{
		// Runs on the caller's thread before the UI-thread post.
		SetUserInfo(zoneId, roleName, "");
		currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				JSONObject dataObj = new JSONObject();
				try
				{
					dataObj.put("roleId", roleId);
					dataObj.put("roleName", roleName);
					dataObj.put("roleLevel", roleLevel);
					dataObj.put("zoneId", zoneId);
					dataObj.put("zoneName", zoneName);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("ucAction", "loginGameRole");
				map.put("data", dataObj.toString());
				Log.d("reportRole = ", dataObj.toString());

				// Same payload as GHomeCreateRole, but sent with extend code 1003; the reply is
				// only logged.
				GHome_2.getInstance().doExtend(currentActivity, 1003, map,
						new IGHomeApi.Callback()
						{
							public void callback(int result, String msg,
									Map<String, String> params)
							{
								Log.d("reportRole code = ", result + "");
								Log.d("message = ", msg);
							}

						});
			}
		});
	}

	public static void GHomeExitPage(String areaId)
	{
		currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The areaId argument is not passed to the SDK. The result goes to
				// exitPageCallBack, which picks the reported result from the code.
				GHome_2.getInstance().doExtend(currentActivity, 1005, null,
						new IGHomeApi.Callback()
						{
							public void callback(int result, String msg,
									Map<String, String> params)
							{
								SdkCallBack.exitPageCallBack(result, msg,
										params);
							}

						});
			}
		});
	}

	public static void GHomeShowFloatIcon(final int show, final int position)
	{
		// Only show == 1 means show; any other value, such as 0 or 2, passes false.
		final boolean showFloatIcon = show == 1;
		Log.d("showFloatIcon", showFloatIcon + "");
		currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Positions 0 to 7 are passed through unchanged; e.g. show=1, position=3 calls
				// showFloatIcon(activity, true, 3), while position 8 or -1 matches no case and no
				// SDK call is made.
				switch (position)
				{
				case 0:
					GHome_2.getInstance().showFloatIcon(currentActivity,
							showFloatIcon, 0);
					break;
				case 1:
					GHome_2.getInstance().showFloatIcon(currentActivity,
							showFloatIcon, 1);
					break;
				case 2:
					GHome_2.getInstance().showFloatIcon(currentActivity,
							showFloatIcon, 2);
					break;
				case 3:
					GHome_2.getInstance().showFloatIcon(currentActivity,
							showFloatIcon, 3);
					break;
				case 4:
					GHome_2.getInstance().showFloatIcon(currentActivity,
							showFloatIcon, 4);
					break;
				case 5:
					GHome_2.getInstance().showFloatIcon(currentActivity,
							showFloatIcon, 5);
					break;
				case 6:
					GHome_2.getInstance().showFloatIcon(currentActivity,
							showFloatIcon, 6);
					break;
				case 7:
					GHome_2.getInstance().showFloatIcon(currentActivity,
							showFloatIcon, 7);
					break;
				}
			}
		});
	}

	// 获取ChannelID CP可根据ChannelID 进入不同的业务逻辑
	public static String GetChannelCode()
	{
		// Runs on the caller's thread, unlike most entry points, and caches the code in channelId.
		String channelCode = GHome_2.getInstance().getChannelCode();
		Log.d("channelId = ", channelCode);
		channelId = channelCode;
		return channelId;
	}

	// 更新更新标志方法
	public static int GetUpgradeCode()
	{
		// Always 0 in this code.
		return 0;
	}

	public static boolean IsGHomePlatform()
	{
		// The channel code is read fresh on each call; only "A1" gives true, and a null code gives
		// false because equals is called on the literal.
		String channelId = GHome_2.getInstance().getChannelCode();
		if ("A1".equals(channelId))
		{
			return true;
		} else
		{
			return false;
		}
	}

	// 打开
	public static void start()
	{
		// This and the lifecycle forwards below call the SDK directly on the caller's thread,
		// without posting to the UI thread.
		GHome_2.getInstance().start(currentActivity);
	}

	public static void resume()
	{
		GHome_2.getInstance().resume(currentActivity);
	}

	public static void pause()
	{
		GHome_2.getInstance().pause(currentActivity);
	}

	// 停止方法
	public static void stop()
	{
		GHome_2.getInstance().stop(currentActivity);
	}

	// 销毁方法
	public static void destory()
	{
		GHome_2.getInstance().destroy(currentActivity);
	}

	// 登录方法
	public static void Login()
	{
		try
		{
			// Unlike GHomeLogin, this calls the SDK directly on the caller's thread, ignores the
			// upgrade flag, and logs an exception instead of throwing it.
			GHome_2.getInstance().login(currentActivity,
					new IGHomeApi.Callback()
					{
						public void callback(int result, String msg,
								Map<String, String> params)
						{
							SdkCallBack.loginCallBack(result, msg, params);
						}

					});
		} catch (Exception e)
		{
			Log.d("", e.toString());
		}
	}

	// 升级更新封装方法
	public static void Upgrade(int showFlag)
	{
		// Each call replaces myUpgrade and myCallback with new instances. The network status is
		// checked once here and passed to UpgradeCallBack with showFlag, which is 0 from
		// GHomeLogin and 1 from GHomeUpgrade.
		myUpgrade = new UpgradeUtility();
		int networkStatus = myUpgrade.checkNetworkStatus(currentActivity, false);
		myCallback = new UpgradeCallBack(currentActivity, myUpgrade,
				networkStatus, showFlag);
		Log.d("networkStatus = ", networkStatus + "");
		myUpgrade.InitUpgradeAsync(currentActivity, myCallback);
	}

	// 设置用户信息方法，当前为空实现
	@SuppressWarnings("unused")
	public static void SetUserInfo(int areaId, String roleName, String qqInfo)
	{
		return;
	}

	public static void setCurrentActivity(Cocos2dxActivity current)
	{
		// Must be set before any other method here runs, since they all read currentActivity.
		SdkInterface.currentActivity = current;
	}

	public static Cocos2dxActivity getCurrentActivity()
	{
		return currentActivity;
	}

	public static String getCocos2dxWritablePath()
	{
		return Cocos2dxHelper.getCocos2dxWritablePath();
	}

	public static String getAppid()
	{
		return appId;
	}

	public static void setFinishedInit(boolean isFinished)
	{
		finishedInit = isFinished;
	}

	public static boolean getFinishedInit()
	{
		return finishedInit;
	}

	public static void setFinishedLuaInit(boolean isFinished)
	{
		finishedLuaInit = isFinished;
	}

	public static boolean getFinishedLuaInit()
	{
		return finishedLuaInit;
	}

	public static void setAppId(final String params)
	{
		appId = params;
	}

	public static String getChannelSplashName()
	{
		// Also overwrites the cached channelId.
		channelId = GHome_2.getInstance().getChannelCode();
		
		if ("G16".equals(channelId))
		{
			return "anzhi";
		} else if ("G22".equals(channelId))
		{
			return "dangle";
		} else if ("G34".equals(channelId))
		{
			return "yyh";
		} else if ("G36".equals(channelId))
		{
			return "yygame";
		} else if ("G40".equals(channelId))
		{
			return "vivo";
		} else if ("G41".equals(channelId))
		{
			return "liebao";
		} else if ("G11".equals(channelId) || "G23".equals(channelId)) {
			return "bd";
		} else if ("G43".equals(channelId))
		{
			return "pps";
		} 
		
		// Any other code, including a null one, has no splash name, and callers get null.
		return null;
	}
}

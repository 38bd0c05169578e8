package com.ghome.sdk;

import android.app.Activity;

import com.ghome.sdk.common.IGHomeApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the GHome sign-in and billing SDK, which is not rebuilt here. Each call is printed
 * and kept in calls, and answers at once through its callback. The public fields hold what a run
 * chooses: the login code, whether a payment goes through (never, unless a test sets it), the
 * configs, the exit page's code and the channel. listener is the SDK's own listener, the callback
 * given to initialize, through which the SDK reports account events.
 */
public class GHome_2
{
	private static GHome_2 instance = new GHome_2();

	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public IGHomeApi.Callback listener;
	public int loginCode = 0;
	public boolean paid = false;
	public String productConfig = "{}";
	public String areaConfig = "{}";
	public int exitPageCode = 0;
	public String channelCode = "A1";

	private int users = 0;
	private String userid;
	private String ticket;

	public static GHome_2 getInstance()
	{
		return instance;
	}

	/** A new stand-in with its defaults, for a run that starts over. */
	public static void reset()
	{
		instance = new GHome_2();
	}

	private void record(String call)
	{
		System.out.println("GHome " + call);
		calls.add(call);
	}

	private static Map<String, String> params(String... keysAndValues)
	{
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
		{
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	public void create(Activity activity)
	{
		record("create");
	}

	public void initialize(Activity activity, String appId, IGHomeApi.Callback callback)
	{
		record("initialize " + appId);
		listener = callback;
		if (appId == null || appId.length() == 0)
		{
			callback.callback(-1, "no app id", params());
		} else
		{
			callback.callback(0, "initialized", params());
		}
	}

	private void signIn(String call, IGHomeApi.Callback callback)
	{
		record(call);
		if (loginCode != 0)
		{
			callback.callback(loginCode, call + " not done", params());
			return;
		}
		userid = String.valueOf(++users);
		ticket = UUID.randomUUID().toString();
		callback.callback(0, call + " done", params("userid", userid, "ticket", ticket));
	}

	public void login(Activity activity, IGHomeApi.Callback callback)
	{
		signIn("login", callback);
	}

	public void switchAccount(Activity activity, IGHomeApi.Callback callback)
	{
		signIn("switchAccount", callback);
	}

	public void logout(Activity activity, IGHomeApi.Callback callback)
	{
		record("logout");
		userid = null;
		ticket = null;
		callback.callback(0, "logged out", params());
	}

	public void pay(Activity activity, String orderId, String areaId, String productId,
			String extend, IGHomeApi.Callback callback)
	{
		record("pay " + orderId + " " + areaId + " " + productId + " " + extend);
		callback.callback(paid ? 0 : -1, paid ? "paid" : "unpaid", params("orderId", orderId));
	}

	public void getTicket(Activity activity, String appId, String areaId, IGHomeApi.Callback callback)
	{
		record("getTicket " + appId + " " + areaId);
		if (userid == null)
		{
			callback.callback(-1, "not signed in", params());
		} else
		{
			callback.callback(0, "ticket", params("userid", userid, "ticket", ticket));
		}
	}

	public void getProductConfig(Activity activity, IGHomeApi.Callback callback)
	{
		record("getProductConfig");
		callback.callback(0, "product config", params("data", productConfig));
	}

	public void getAreaConfig(Activity activity, IGHomeApi.Callback callback)
	{
		record("getAreaConfig");
		callback.callback(0, "area config", params("data", areaConfig));
	}

	public void loginArea(Activity activity, String areaId)
	{
		record("loginArea " + areaId);
	}

	public void doExtend(Activity activity, int code, Map<String, String> map, IGHomeApi.Callback callback)
	{
		record("doExtend " + code + " " + map);
		callback.callback(code == 1005 ? exitPageCode : 0, "extend " + code, params());
	}

	public void showFloatIcon(Activity activity, boolean show, int position)
	{
		record("showFloatIcon " + show + " " + position);
	}

	public String getChannelCode()
	{
		return channelCode;
	}

	public void start(Activity activity)
	{
		record("start");
	}

	public void resume(Activity activity)
	{
		record("resume");
	}

	public void pause(Activity activity)
	{
		record("pause");
	}

	public void stop(Activity activity)
	{
		record("stop");
	}

	public void destroy(Activity activity)
	{
		record("destroy");
	}
}

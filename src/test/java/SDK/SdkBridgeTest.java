/*
 * Calls SdkInterface's static entry points on a running activity and checks each JSON object sent
 * to Lua, reading the newest one with lastLua. Fields on sdk choose what the SDK answers: login
 * code, paid, config strings, exit page code and channel. sdk.calls records what reached the SDK.
 * Each test sets a field, makes a call, then checks the event and result strings. Failed and Faild
 * are both expected exactly as written, depending on the event.
 */
package SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.games.GameTest;
import org.json.JSONObject;
import org.junit.Test;

/** Each call as Lua makes it on the running game, and what comes back to Lua. */
public class SdkBridgeTest extends GameTest
{
	@Test
	public void loginSwitchAccountAndCancel() throws Exception
	{
		SdkInterface.GHomeLogin();
		JSONObject login = lastLua();
		assertEquals("login", login.getString("event"));
		assertEquals("Success", login.getString("result"));

		SdkInterface.GHomeSwitchAccount();
		JSONObject switched = lastLua();
		assertEquals("switchAccount/Success", switched.getString("event") + "/" + switched.getString("result"));
		// A switch must return a different userid from the first login.
		assertNotEquals(login.getString("userid"), switched.getString("userid"));

		// A loginCode of -100 gives Cancel. With 5, a switch gives Failed.
		sdk.loginCode = -100;
		SdkInterface.Login();
		assertEquals("Cancel", lastLua().getString("result"));
		sdk.loginCode = 5;
		SdkInterface.GHomeSwitchAccount();
		assertEquals("Failed", lastLua().getString("result"));
	}

	@Test
	public void ticketNeedsASignedInUser() throws Exception
	{
		// Before any login, the ticket request reports Faild.
		SdkInterface.GHomeGetTicket("7");
		assertEquals("getTicket/Faild", lastLua().getString("event") + "/" + lastLua().getString("result"));

		SdkInterface.GHomeLogin();
		String ticket = lastLua().getString("ticket");
		SdkInterface.GHomeGetTicket("7");
		assertEquals("Success", lastLua().getString("result"));
		assertEquals(ticket, lastLua().getString("ticket"));
		// The SDK receives the game's APP_ID followed by the area argument.
		assertTrue(sdk.calls.contains("getTicket 791000 7"));

		SdkInterface.GHomeLogout();
		assertEquals("logout/Success", lastLua().getString("event") + "/" + lastLua().getString("result"));
		// After logout, no ticket is available again.
		SdkInterface.GHomeGetTicket("7");
		assertEquals("Faild", lastLua().getString("result"));
	}

	@Test
	public void payIsUnpaidUnlessTheSdkTakesIt() throws Exception
	{
		// Pay reports Failed unless sdk.paid is set. On success the order id passed in is echoed
		// back.
		SdkInterface.GHomePay("order1", "7", "gold", "x");
		assertEquals("pay/Failed", lastLua().getString("event") + "/" + lastLua().getString("result"));

		sdk.paid = true;
		SdkInterface.GHomePay("order2", "7", "gold", "x");
		assertEquals("Success", lastLua().getString("result"));
		assertEquals("order2", lastLua().getString("orderId"));
	}

	@Test
	public void configsPassTheirDataOnAndMalformedDataFails() throws Exception
	{
		sdk.areaConfig = "{\"areas\":[1,2]}";
		SdkInterface.GHomeGetAreaConfig();
		JSONObject area = lastLua();
		assertEquals("getAreaConfig/Success", area.getString("event") + "/" + area.getString("result"));
		// The config's own keys are merged into the Lua object, so the two-element areas array
		// arrives as is.
		assertEquals(2, area.getJSONArray("areas").length());

		sdk.areaConfig = "{areas";
		SdkInterface.GHomeGetAreaConfig();
		assertEquals("Faild", lastLua().getString("result"));

		sdk.productConfig = "{\"gold\":\"6\"}";
		SdkInterface.GHomeGetProductConfig();
		assertEquals("getProductConfig/6", lastLua().getString("event") + "/" + lastLua().getString("gold"));
		// A JSON array instead of an object fails just like malformed text.
		sdk.productConfig = "[]";
		SdkInterface.GHomeGetProductConfig();
		assertEquals("Faild", lastLua().getString("result"));
	}

	@Test
	public void exitPageAnswersByCode() throws Exception
	{
		SdkInterface.GHomeExitPage("7");
		assertEquals("exitPage/Success", lastLua().getString("event") + "/" + lastLua().getString("result"));
		// This code gives NotSupported. Code 3 sends an exitPage event with no result key.
		sdk.exitPageCode = -10869613;
		SdkInterface.GHomeExitPage("7");
		assertEquals("NotSupported", lastLua().getString("result"));
		sdk.exitPageCode = 3;
		SdkInterface.GHomeExitPage("7");
		assertEquals("exitPage", lastLua().getString("event"));
		assertFalse(lastLua().has("result"));
	}

	@Test
	public void theSdkListenerReportsLogoutAndExtendedLoginOnceLuaIsReady() throws Exception
	{
		Map<String, String> none = new HashMap<String, String>();
		sdk.listener.callback(1, "logout", none);
		// Listener events that arrive before GHomeInit reach no Lua at all.
		assertTrue("dropped before Lua is ready", lua().isEmpty());

		SdkInterface.GHomeInit("true");
		sdk.listener.callback(1, "logout", none);
		assertEquals("logout/Success", lastLua().getString("event") + "/" + lastLua().getString("result"));
		// Code 4 still sends a logout event, but the test checks only its name.
		sdk.listener.callback(4, "logout", none);
		assertEquals("logout", lastLua().getString("event"));

		Map<String, String> user = new HashMap<String, String>();
		user.put("userid", "42");
		user.put("ticket", "t42");
		// An extended login carries userid and ticket from the listener's map.
		sdk.listener.callback(3, "extend", user);
		assertEquals("extendLogin/42/t42", lastLua().getString("event") + "/" + lastLua().getString("userid")
				+ "/" + lastLua().getString("ticket"));

		// Code 9 is reported as a failed SDK init.
		sdk.listener.callback(9, "failed", none);
		assertEquals("initSDK/Failed", lastLua().getString("event") + "/" + lastLua().getString("result"));
	}

	@Test
	public void anEmptyAppIdFailsTheInit() throws Exception
	{
		SdkInterface.setAppId("");
		SdkInterface.GHomeInit("true");
		SdkInterface.init();
		assertEquals("initSDK/Failed", lastLua().getString("event") + "/" + lastLua().getString("result"));
	}

	@Test
	public void rolesAreaAndFloatIconReachTheSdk() throws Exception
	{
		sdk.calls.clear();
		SdkInterface.GHomeCreateRole("", "r1", "Hero", "3", 7, "Zone7");
		SdkInterface.GHomeReportRole("", "r1", "Hero", "4", 7, "Zone7");
		SdkInterface.GHomeEnterGame();
		SdkInterface.GHomeLoginArea("7");
		SdkInterface.GHomeShowFloatIcon(1, 3);
		// A float-icon call with 0 records nothing, so there are five calls, not six.
		SdkInterface.GHomeShowFloatIcon(0, 8);
		assertEquals(5, sdk.calls.size());
		// Create role maps to doExtend 1007 with the role as JSON, report role to 1003, and enter
		// game to 1008 with a null body.
		assertTrue(sdk.calls.get(0).startsWith("doExtend 1007 "));
		assertTrue(sdk.calls.get(0).contains("\"roleName\":\"Hero\""));
		assertTrue(sdk.calls.get(0).contains("\"zoneId\":7"));
		assertTrue(sdk.calls.get(1).startsWith("doExtend 1003 "));
		assertEquals(Arrays.asList("doExtend 1008 null", "loginArea 7", "showFloatIcon true 3"),
				sdk.calls.subList(2, 5));
	}

	@Test
	public void channelSplashAndPlatform() throws Exception
	{
		sdk.channelCode = "G23";
		assertEquals("G23", SdkInterface.GetChannelCode());
		// Channel G23 gives the splash name bd and IsGHomePlatform false. The unknown G99 gives
		// null.
		assertEquals("bd", SdkInterface.getChannelSplashName());
		assertFalse(SdkInterface.IsGHomePlatform());
		sdk.channelCode = "G99";
		assertNull(SdkInterface.getChannelSplashName());
		// The writable path is the activity's files directory.
		assertEquals(activity.getFilesDir().getAbsolutePath(), SdkInterface.getCocos2dxWritablePath());
	}

	@Test
	public void lifecycleReachesTheSdk() throws Exception
	{
		sdk.calls.clear();
		// The Robolectric controller drives the activity, and each step must reach the SDK in
		// order.
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("pause", "stop", "destroy"), sdk.calls);
	}
}

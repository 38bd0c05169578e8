/*
 * Checks the launch handshake. Starting the game must call create, initialize with app id 791000,
 * start and resume on the SDK stub, and no event may reach Lua yet. Only after
 * SdkInterface.GHomeInit does an initSDK event arrive, carrying Success, the app id and
 * GHomeInit's argument as hasQuestionSubmit.
 */
package org.cocos2dx.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SDK.SdkInterface;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends GameTest
{
	@Test
	public void gameStartsTheSdkAndLuaGetsItsInitOnceReady() throws Exception
	{
		assertEquals(Arrays.asList("create", "initialize 791000", "start", "resume"), sdk.calls);
		assertTrue("init answer held back until Lua is ready", lua().isEmpty());

		SdkInterface.GHomeInit("true");

		JSONObject init = lastLua();
		assertEquals("initSDK", init.getString("event"));
		assertEquals("Success", init.getString("result"));
		assertEquals("791000", init.getString("appId"));
		assertEquals("true", init.getString("hasQuestionSubmit"));
	}
}

/*
 * Base for the game tests. Before each test it resets the GHome stub, empties the recorded Lua
 * calls and clears the SdkInterface init flags, then launches the game activity through setup, so
 * every test starts from a freshly started game. The helpers read back the events sent to Lua and
 * pump the main looper for work that other threads post.
 */
package org.cocos2dx.games;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import SDK.SdkInterface;

import com.ghome.sdk.GHome_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the game as the launcher does, with a fresh SDK stand-in and Lua bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
	protected ActivityController<game> controller;
	protected game activity;
	protected GHome_2 sdk;

	@Before
	public void startGame()
	{
		// reset must come before getInstance, or sdk would hold the old instance whose calls the
		// new game never reaches.
		GHome_2.reset();
		sdk = GHome_2.getInstance();
		Cocos2dxLuaJavaBridge.calls.clear();
		// These flags are static, so without this they would carry over from an earlier test in
		// the same process.
		SdkInterface.setFinishedInit(false);
		SdkInterface.setFinishedLuaInit(false);
		// setup runs create, start, postCreate, resume and makes the activity visible, so the SDK
		// stub has already recorded its lifecycle calls.
		controller = Robolectric.buildActivity(game.class).setup();
		activity = controller.get();
	}

	/** What reached Lua's __onUserEvent, in order. */
	protected static List<JSONObject> lua() throws Exception
	{
		List<JSONObject> events = new ArrayList<JSONObject>();
		for (String[] call : Cocos2dxLuaJavaBridge.calls)
		{
			if (!"__onUserEvent".equals(call[0]))
			{
				// Any call to a function other than __onUserEvent fails the test, so an unexpected
				// call is never skipped; an argument that is not JSON throws JSONException.
				throw new AssertionError("Lua call to " + call[0]);
			}
			events.add(new JSONObject(call[1]));
		}
		return events;
	}

	protected static JSONObject lastLua() throws Exception
	{
		List<JSONObject> events = lua();
		if (events.isEmpty())
		{
			throw new AssertionError("nothing reached Lua");
		}
		return events.get(events.size() - 1);
	}

	/** Runs the main looper until done answers true, for work that other threads hand back to it. */
	protected static void waitFor(Callable<Boolean> done) throws Exception
	{
		// A 10-second limit, polling every 10 ms. The looper is idled before each check, so
		// waitFor(() -> true) just runs the queued messages once.
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}
}

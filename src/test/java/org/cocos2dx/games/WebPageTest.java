/*
 * Drives the in-game web page. UserCmd.ChangeWebActivity must start WebActivity, which the test
 * then builds from that intent, and links are fed in through the page's WebViewClient. The tests
 * cover the close button; js-call commands, plain or percent-encoded, that reach Lua as webCmd or
 * webClose; ordinary links; tel links and the dialer; the file chooser's result coming back to the
 * page as a javascript: call; and malformed input that must change nothing.
 */
package org.cocos2dx.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class WebPageTest extends GameTest
{
	private WebActivity web;
	private ShadowWebView page;

	// Lua opens the page; the game starts it with the address, as the system would
	private void open() throws Exception
	{
		UserCmd.ChangeWebActivity("{\"url\": \"http://127.0.0.1/news\"}");
		// Robolectric only records started intents, so the test pops the intent and builds the
		// activity from it itself.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
		web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
		page = shadowOf(web._webView);
	}

	// A link the page follows, as WebView hands it to the page's client
	private void follow(String url)
	{
		// The returned flag is ignored; each test checks the effects through the Lua record and
		// the shadows instead.
		page.getWebViewClient().shouldOverrideUrlLoading(web._webView, url);
	}

	@Test
	public void pageOpensOnTheAddressAndItsCloseButtonTellsTheGame() throws Exception
	{
		open();
		assertEquals("http://127.0.0.1/news", page.getLastLoadedUrl());
		LinearLayout base = (LinearLayout) web._webView.getParent();
		// The button is found by position, as the first child of the first child of the WebView's
		// parent layout, so changing that layout breaks this lookup.
		ImageButton close = (ImageButton) ((ViewGroup) base.getChildAt(0)).getChildAt(0);

		close.performClick();

		// Joining both fields into one string makes a failure show event and result together.
		assertEquals("webClose/Success", lastLua().getString("event") + "/" + lastLua().getString("result"));
		assertTrue(web.isFinishing());
	}

	@Test
	public void pageCommandsReachTheGame() throws Exception
	{
		open();
		follow("js-call://{\"cmd\":\"share\",\"text\":\"hi\"}");
		assertEquals("webCmd", lastLua().getString("event"));
		assertEquals("hi", lastLua().getJSONObject("data").getString("text"));
		// WebView hands the link over percent-encoded
		follow("js-call://%7B%22cmd%22:%22share%22,%22text%22:%22a%20b%22%7D");
		assertEquals("a b", lastLua().getJSONObject("data").getString("text"));

		// Fields beyond cmd, here score 3, must reach Lua in data, and the page must close.
		follow("js-call://{\"cmd\":\"closeWeb\",\"score\":3}");
		assertEquals("webClose", lastLua().getString("event"));
		assertEquals(3, lastLua().getJSONObject("data").getInt("score"));
		assertTrue(web.isFinishing());
	}

	@Test
	public void linksCallsAndThePicker() throws Exception
	{
		open();
		follow("http://127.0.0.1/next");
		assertEquals("http://127.0.0.1/next", page.getLastLoadedUrl());
		follow("tel:10086");
		// A tel: link must go to the system as a VIEW intent instead of loading in the page.
		assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
		follow("js-call://{\"cmd\":\"tel\",\"number\":\"10010\"}");
		Intent call = shadowOf(web).getNextStartedActivity();
		// the dialer opens with the number; the user places the call
		assertEquals(Intent.ACTION_DIAL + " tel:10010", call.getAction() + " " + call.getData());

		follow("js-call://{\"cmd\":\"openFileChooser\",\"callName\":\"onImage\"}");
		Intent chooser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A cancelled pick must load nothing, so the last URL stays /next.
		shadowOf(web).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		waitFor(() -> true);
		assertEquals("http://127.0.0.1/next", page.getLastLoadedUrl());
		shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		waitFor(() -> true);
		// The callName from the command names the script function that receives the picked content
		// URI.
		assertEquals("javascript:onImage(\"content://media/7\")", page.getLastLoadedUrl());
	}

	@Test
	public void malformedJsonDoesNothing() throws Exception
	{
		// Broken JSON must start no activity.
		UserCmd.ChangeWebActivity("{url");
		assertNull(shadowOf(activity).getNextStartedActivity());
		open();
		follow("js-call://{cmd");
		// One command that is not JSON and a tel command with no number: neither may reach Lua,
		// start an activity or close the page.
		follow("js-call://{\"cmd\":\"tel\"}");
		assertTrue(lua().isEmpty());
		assertNull(shadowOf(web).getNextStartedActivity());
		assertFalse(web.isFinishing());
	}
}

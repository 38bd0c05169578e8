package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's activity, which can't be had here. It draws nothing and has
 * no GL thread: the work handed to runOnGLThread runs at once on the caller's thread.
 */
public class Cocos2dxActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only the writable path is set up here; the engine's own onCreate also loads its native
		// library and builds its GL view.
		Cocos2dxHelper.init(this);
	}

	public void runOnGLThread(Runnable runnable)
	{
		runnable.run();
	}
}

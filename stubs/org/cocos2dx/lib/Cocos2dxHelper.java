package org.cocos2dx.lib;

import android.content.Context;

/**
 * Stand-in for the cocos2d-x engine's helper: it answers the app's own files folder as the
 * writable path.
 */
public class Cocos2dxHelper
{
	private static String writablePath;

	static void init(Context context)
	{
		writablePath = context.getFilesDir().getAbsolutePath();
	}

	public static String getCocos2dxWritablePath()
	{
		return writablePath;
	}
}

package com.ghome.sdk.common;

import java.util.Map;

/** Stand-in for the GHome SDK's API type: only the answer callback that the game implements. */
public interface IGHomeApi
{
	interface Callback
	{
		void callback(int code, String msg, Map<String, String> params);
	}
}

package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the cocos2d-x Lua bridge: there is no Lua here, so each call is printed and kept in
 * calls as {function, argument}, where a run can read it.
 */
public class Cocos2dxLuaJavaBridge
{
	public static final List<String[]> calls = Collections.synchronizedList(new ArrayList<String[]>());

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value)
	{
		System.out.println("Lua " + luaFunctionName + ": " + value);
		calls.add(new String[] { luaFunctionName, value });
		// Always 0 here; the engine's native call returns the Lua function's result.
		return 0;
	}
}

/*
 * Forwards one event string from SDK-side Java to packageInterface's Lua bridge.
 */
package SDK;

import game.packageInterface.packageInterface;

public class Tools
{
	// Hands an answer to Lua's "__onUserEvent", the same way as the package values
	public static void CallLua(String event)
	{
		packageInterface.CallLua(event);
	}
}

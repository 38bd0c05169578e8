package com.google.devtools.build.android.desugar.runtime;

/**
 * Stand-in for the desugar runtime, which no registry serves: on this JVM the throwable prints
 * itself.
 */
public final class ThrowableExtension
{
	public static void printStackTrace(Throwable throwable)
	{
		throwable.printStackTrace();
	}
}

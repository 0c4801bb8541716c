/*
 * When performance logging is enabled and the caller is on the main thread, logs a warning naming
 * the method that called catchMeIfYouCan, followed by the next frames of the call stack. Calls
 * from other threads, or with the category off, do nothing.
 */
package br.com.solvanex.android.utils.performance;

import android.os.Looper;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

public class DpsUIThreadCatcher
{
	private static int STACK_DEPTH = 4;
	private static int STACK_BEGIN_INDEX = 3;

	public static void catchMeIfYouCan()
	{
		if (DpsLogCategory.PERFORMANCE.isEnabled() && (Looper.myLooper() == Looper.getMainLooper()))
		{
			int stackIndex = STACK_BEGIN_INDEX;
			// With a begin index of 3 and a depth of 4, the end index is 7. Frame 3 is reported as
			// the calling method, and frames 4 through 6 are printed after it.
			int stackEndIndex = STACK_BEGIN_INDEX + STACK_DEPTH;
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			StackTraceElement element = stackTrace[stackIndex++];
			// Log this method
			String methodName = element.getMethodName();
			String className = element.getClassName();
			DpsLog.w(DpsLogCategory.PERFORMANCE, "DpsUIThreadCatcher.catchMeIfYouCan: %s.%s is called on UI thread", className, methodName);

			// Now print stack trace
			while (stackIndex < stackEndIndex)
			{
				DpsLog.w(DpsLogCategory.PERFORMANCE, stackTrace[stackIndex++].toString());
			}
		}
	}
}

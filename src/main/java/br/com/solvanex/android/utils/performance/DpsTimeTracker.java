/*
 * Measures uptime between start() and end() and logs it verbosely under the PERFORMANCE category
 * when it reaches the threshold. Both calls do nothing while that category is disabled. One start
 * time is stored per instance, so start() must come before end(), and overlapping uses of one
 * instance overwrite each other.
 */
package br.com.solvanex.android.utils.performance;

import android.os.Looper;
import android.os.SystemClock;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

public class DpsTimeTracker
{
	private final String _description;
	private final boolean _uiThreadOnly;
	private final int _durThreshold;
	private long _startTime = 0;

	public DpsTimeTracker(final String description, final boolean uiThreadOnly, final int durThreshold)
	{
		_description = description;
		_uiThreadOnly = uiThreadOnly;
		_durThreshold = durThreshold;
	}

	public void start()
	{
		if (DpsLogCategory.PERFORMANCE.isEnabled())
		{
			_startTime = SystemClock.uptimeMillis();
		}
	}

	public void end()
	{
		if (DpsLogCategory.PERFORMANCE.isEnabled())
		{
			boolean logIt = true;

			// When the tracker is limited to the UI thread, a call from any thread whose looper is
			// not the main looper logs nothing.
			if (_uiThreadOnly && (Looper.getMainLooper() != Looper.myLooper()))
			{
				logIt = false;
			}

			if (logIt)
			{
				// For example, start at uptime 1000 and end at 1020 gives 20 ms, which is logged
				// against a threshold of 17 but not against one of 25.
				long dur = SystemClock.uptimeMillis() - _startTime;

				if (dur >= _durThreshold)
				{
					DpsLog.v(DpsLogCategory.PERFORMANCE, "DpsTimeTracker: %s = %d ms", _description, dur);
				}
			}
		}
	}
}

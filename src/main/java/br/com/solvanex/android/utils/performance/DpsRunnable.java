/*
 * Wraps a Runnable so each run is timed by a DpsTimeTracker that logs only on the main thread and
 * only when the run takes at least 17 ms.
 */
package br.com.solvanex.android.utils.performance;

public class DpsRunnable implements Runnable
{
    private final Runnable _runnable;
    private final DpsTimeTracker _timeTracker;
    private final int EXECUTION_THRESHOLD = 17;

    public DpsRunnable(Runnable runnable)
    {
        _runnable = runnable;
        _timeTracker = new DpsTimeTracker("DpsRunnable: " + _runnable.getClass().getName(), true, EXECUTION_THRESHOLD);
    }


    @Override
    public void run()
    {
        _timeTracker.start();
        _runnable.run();
        _timeTracker.end();
    }
}

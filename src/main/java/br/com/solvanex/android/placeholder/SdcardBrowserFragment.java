/*
 * Fragment that tells the shared ApplicationStateMonitor when it starts and stops, and accepts but
 * discards any Trace handed to it.
 */
package br.com.solvanex.android.placeholder;

import android.support.v4.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

/**
 * Fragment that reports its start and stop to the ApplicationStateMonitor.
 */
@Instrumented
public class SdcardBrowserFragment extends Fragment implements TraceFieldInterface {

    public void _nr_setTrace(Trace trace) {
        // No trace is kept.
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start is paired with the activityStopped call in onStop, so the monitor sees one
        // start and one stop for each period the fragment is started.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}

/*
 * Pulls the JaCoCo agent's execution data through reflection and writes the raw bytes to a single
 * file, preferring external storage and falling back to internal. Every failure is logged rather
 * than thrown, so callers never see an exception from write().
 */
package br.com.solvanex.android.utils;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * Writes the code-coverage data of an instrumented test build to coverage.ec in the app's external
 * files directory. The coverage runtime is looked up by reflection because only instrumented
 * builds carry it.
 */
public final class GenerateCoverageReport {
    private static final String COVERAGE_FILE_NAME = "coverage.ec";

    private GenerateCoverageReport() {
    }

    public static void write() {
        File dir = MainApplication.getAppContext().getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not mounted, so the private
        // files directory is used instead.
        if (dir == null) {
            dir = MainApplication.getAppContext().getFilesDir();
        }
        File file = new File(dir, COVERAGE_FILE_NAME);
        try {
            Class<?> rt = Class.forName("org.jacoco.agent.rt.RT");
            Object agent = rt.getMethod("getAgent").invoke(null);
            Method getExecutionData = agent.getClass().getMethod("getExecutionData", boolean.class);
            // Passing false leaves the agent's counters intact, so a later call writes cumulative
            // data rather than only what ran since this one.
            byte[] data = (byte[]) getExecutionData.invoke(agent, false);
            // An existing coverage.ec is overwritten, not appended to.
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            }
            finally {
                out.close();
            }
            DpsLog.i(DpsLogCategory.TEST, "Coverage data written to %s", file);
        }
        catch (ClassNotFoundException e) {
            // No instrumentation means nothing is written; this is expected in normal builds.
            DpsLog.w(DpsLogCategory.TEST, "This build is not instrumented for coverage");
        }
        catch (IOException e) {
            DpsLog.e(DpsLogCategory.TEST, e, "Could not write %s", file);
        }
        catch (ReflectiveOperationException e) {
            // ClassNotFoundException is itself a ReflectiveOperationException, so its catch must
            // stay above this one.
            DpsLog.e(DpsLogCategory.TEST, e, "Could not read the coverage data");
        }
    }
}

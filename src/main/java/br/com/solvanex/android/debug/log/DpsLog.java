package br.com.solvanex.android.debug.log;

import android.util.Log;

import br.com.solvanex.android.model.Entity;

import java.util.IllegalFormatException;

/**
 * The viewer's log: a wrapper over {@link Log} that formats its message only when the category is enabled,
 * and tags each line with the category so that one area can be followed in logcat.
 */
public final class DpsLog {
	private static final String TAG_PREFIX = "Dps.";

	private DpsLog() {
	}

	public static void v(DpsLogCategory category, String format, Object... args) {
		log(Log.VERBOSE, category, null, format, args);
	}

	public static void v(DpsLogCategory category, Throwable t, String format, Object... args) {
		log(Log.VERBOSE, category, t, format, args);
	}

	public static void d(DpsLogCategory category, String format, Object... args) {
		log(Log.DEBUG, category, null, format, args);
	}

	public static void d(DpsLogCategory category, Throwable t, String format, Object... args) {
		log(Log.DEBUG, category, t, format, args);
	}

	public static void d(DpsLogCategory category, Throwable t) {
		log(Log.DEBUG, category, t, null);
	}

	public static void i(DpsLogCategory category, String format, Object... args) {
		log(Log.INFO, category, null, format, args);
	}

	public static void i(DpsLogCategory category, Throwable t, String format, Object... args) {
		log(Log.INFO, category, t, format, args);
	}

	public static void w(DpsLogCategory category, String format, Object... args) {
		log(Log.WARN, category, null, format, args);
	}

	public static void w(DpsLogCategory category, Throwable t, String format, Object... args) {
		log(Log.WARN, category, t, format, args);
	}

	public static void e(DpsLogCategory category, String format, Object... args) {
		log(Log.ERROR, category, null, format, args);
	}

	public static void e(DpsLogCategory category, Throwable t, String format, Object... args) {
		log(Log.ERROR, category, t, format, args);
	}

	public static void e(DpsLogCategory category, Throwable t) {
		log(Log.ERROR, category, t, null);
	}

	/**
	 * What a terrible failure: logged whatever the category's state, since it should never happen.
	 */
	public static void wtf(DpsLogCategory category, String format, Object... args) {
		Log.wtf(TAG_PREFIX + category.name(), format(format, args));
	}

	public static void wtf(DpsLogCategory category, Throwable t, String format, Object... args) {
		Log.wtf(TAG_PREFIX + category.name(), format(format, args), t);
	}

	/**
	 * A display name of the entity for log lines: its name, or "null" when there is no entity.
	 */
	public static String getName(Entity<?> entity) {
		return entity != null ? entity.getName() : "null";
	}

	private static void log(int priority, DpsLogCategory category, Throwable t, String format, Object... args) {
		if (category == null || !category.isEnabled()) {
			return;
		}
		String message = format != null ? format(format, args) : "";
		if (t != null) {
			message = message + '\n' + Log.getStackTraceString(t);
		}
		Log.println(priority, TAG_PREFIX + category.name(), message);
	}

	private static String format(String format, Object... args) {
		if (format == null) {
			return "null";
		}
		if (args == null || args.length == 0) {
			return format;
		}
		try {
			return String.format(format, args);
		} catch (IllegalFormatException e) {
			return format;
		}
	}
}

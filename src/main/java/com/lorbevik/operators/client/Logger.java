/*
 * Wraps android.util.Log with a tag for each instance and two global switches: isDebug silences
 * every public call, and logLevel drops any level below it. Each public one-letter method checks
 * isDebug, then its private counterpart compares logLevel with the matching Log constant and
 * appends the caller's thread ID, file and line, which getFunctionName finds. The factories pick
 * the tag and also store the newest instance in a shared static field.
 */
package com.lorbevik.operators.client;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

	private static final String DEFAULT_TAG = "Logger";

	/**
	 * Compared against android.util.Log levels; the default, Log.VERBOSE, prints every level.
	 */
	public static int logLevel = Log.VERBOSE;

	/**
	 * Checked before logLevel in every public method; false suppresses all output whatever the
	 * level.
	 */
	public static boolean isDebug = true;

	/**
	 * Overwritten by every createLogger call, so it holds only the most recently created instance;
	 * the factories never return an existing one.
	 */
	private static Logger logger = null;

	private String tag = null;

	private Logger() {
		this.tag = DEFAULT_TAG;
	}

	private Logger(String tag) {

		this.tag = tag;
	}

	/**
	 * A non-empty tag with no class uses the tag; an empty tag with a class uses the class's
	 * simple name, e.g. Foo.class gives "Foo".
	 */
	private static Logger createLogger(String tag, Class clazz) {

		if (TextUtils.isEmpty(tag) && clazz != null) {
			logger = new Logger(clazz.getSimpleName());
		} else if (!TextUtils.isEmpty(tag) && clazz == null) {
			logger = new Logger(tag);
		} else {
			// From the public factories this means an empty tag, a null class or no arguments, all
			// of which get DEFAULT_TAG.
			logger = new Logger();
		}
		return logger;
	}

	public static Logger createLogger(String tag) {

		return createLogger(tag, null);
	}

	public static Logger createLogger(Class clazz) {
		return createLogger(null, clazz);
	}

	public static Logger createLogger() {
		return createLogger(null, null);
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	private String getFunctionName() {
		String functionName = null;
		// Walks the current thread's frames from the top and returns the first one that is not
		// native, not in Thread and not in Logger, i.e. the code that called the logger; it
		// returns null if no frame qualifies.
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		if (sts != null) {
			for (StackTraceElement st : sts) {
				if (st.isNativeMethod()) {
					continue;
				}
				if (st.getClassName().equals(Thread.class.getName())) {
					continue;
				}
				if (st.getClassName().equals(this.getClass().getName())) {
					continue;
				}
				functionName = "[Thread ID:" + Thread.currentThread().getId()
						+ " " + st.getFileName() + " line:"
						+ st.getLineNumber() + "]";
				return functionName;
			}
		}
		return functionName;
	}

	private void info(Object str) {
		// Log constants rise from VERBOSE to ERROR, so with logLevel = Log.WARN this test fails
		// for info while warn and error still print.
		if (logLevel <= Log.INFO) {
			String name = getFunctionName();
			// Only info separates the caller location with " - "; the other levels join it with a
			// bare "-".
			String message = name == null ? str.toString() : (str + " - "
					+ name);

			Log.i(tag, message);
		}
	}

	public void i(Object str) {
		if (!isDebug)
			return;
		info(str);
	}

	private void verbose(Object str) {
		if (logLevel <= Log.VERBOSE) {
			String name = getFunctionName();

			String message = name == null ? str.toString() : (str + "" + "-"
					+ name);

			Log.v(tag, message);
		}
	}

	public void v(Object str) {
		if (!isDebug)
			return;
		verbose(str);
	}

	private void warn(Object str) {

		if (logLevel <= Log.WARN) {
			String name = getFunctionName();
			String message = name == null ? str.toString() : (str + "" + "-"
					+ name);

			Log.w(tag, message);
		}
	}

	public void w(Object str) {
		if (!isDebug)
			return;
		warn(str);
	}

	private void error(Object str) {
		if (logLevel <= Log.ERROR) {
			String name = getFunctionName();
			String message = name == null ? str.toString() : (str + "" + "-"
					+ name);

			Log.e(tag, message);
		}
	}

	/**
	 * Writes one entry: the caller location and the exception's toString, then one "[ file:line ]"
	 * row for each non-null frame, all separated by CRLF.
	 */
	private void error(Exception e) {
		if (logLevel <= Log.ERROR) {
			StringBuffer sb = new StringBuffer();
			String name = getFunctionName();
			StackTraceElement[] sts = e.getStackTrace();

			if (name != null) {
				sb.append(name + " - " + e + "\r\n");
			} else {
				sb.append(e + "\r\n");
			}
			if (sts != null && sts.length > 0) {
				for (StackTraceElement st : sts) {
					if (st != null) {
						sb.append("[ " + st.getFileName() + ":"
								+ st.getLineNumber() + " ]\r\n");
					}
				}
			}
			Log.e(tag, sb.toString());
		}
	}

	public void e(Object str) {
		if (!isDebug)
			return;
		error(str);
	}

	/**
	 * Java selects this overload whenever the argument's static type is an Exception, so such
	 * calls get the stack-trace form rather than e(Object).
	 */
	public void e(Exception ex) {
		if (!isDebug)
			return;
		error(ex);
	}

	private void debug(Object str) {
		if (logLevel <= Log.DEBUG) {
			String name = getFunctionName();
			String message = name == null ? str.toString() : (str + "" + "-"
					+ name);

			Log.d(tag, message);
		}
	}

	public void d(Object str) {
		if (!isDebug) {
			return;
		}
		debug(str);
	}

}

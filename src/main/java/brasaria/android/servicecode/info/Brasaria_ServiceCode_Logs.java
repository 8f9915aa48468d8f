/*
 * Wraps android.util.Log info and error calls behind a static switch, so nothing reaches the log
 * while isShowLog is false.
 */
package brasaria.android.servicecode.info;

import android.util.Log;

/**
 * SDK的LOG，只有SetLogs(true)后才写入Android的log
 */
public class Brasaria_ServiceCode_Logs {

	public static boolean isShowLog = false;

	public static void i(String tag, String msg) {
		if (isShowLog) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isShowLog) {
			Log.e(tag, msg);
		}
	}
}

/*
 * Static logging calls taking a tag, a message and optionally a Context; each body is empty, so
 * calls have no effect.
 */
package com.zennolor.avc.diga.main.util;

import android.content.Context;

public final class DebugLog {

	public static void logInfo(final String tag, final String message) {

	}

	public static void logError(final String tag, final String message) {

	}

	public static void logDebug(final String tag, final String message) {

	}

	public static void logWithContext(final Context context, final String tag, final String message) {

	}
}

package com.lorlavik.jobapp.utils;

/**
 * Event logging hooks; these calls currently do nothing.
 */
public class AnalyticsLogger {
	/**
	 * No-op. Any value, including null, is accepted and nothing is recorded.
	 */
	public static void logScreen(String message) {
	}

	public static void logEvent(String message) {
	}

	public static void logEventWithValue(String tag, String value) {
	}
}

package com.lorlavik.jobapp.utils;

/**
 * Event logging hooks; these calls currently do nothing.
 */
public class AnalyticsLogger {
	/**
	 * No-op. Any value, including null, is accepted and nothing is recorded.
	 */
	public static void logScreen(String str) {
	}

	public static void logEvent(String str) {
	}

	public static void logEventWithValue(String str, String str2) {
	}
}

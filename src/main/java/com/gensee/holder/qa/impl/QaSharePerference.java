/*
 * Stores answer and question ids per key in one Android SharedPreferences file through a single
 * shared instance. initPref must run before getIns returns non-null. Each id is saved under the
 * caller's key plus a suffix, so one key holds both ids apart.
 */
package com.gensee.holder.qa.impl;

import android.content.Context;
import android.content.SharedPreferences;

public class QaSharePerference {
	private final static String PREF_NAME = "qa_gensee_web_cast";
	private static QaSharePerference qaSharePreferences;
	private SharedPreferences preferences;

	private QaSharePerference(Context context) {
		preferences = context.getSharedPreferences(PREF_NAME, 0);
	}

	/**
	 * Only the first call creates the instance; contexts passed later are ignored.
	 */
	public static void initPref(Context context) {
		synchronized (QaSharePerference.class) {
			if (qaSharePreferences == null)
				qaSharePreferences = new QaSharePerference(context);
		}
	}

	public static QaSharePerference getIns() {
		return qaSharePreferences;
	}

	/**
	 * commit writes synchronously and reports success.
	 */
	public synchronized boolean putAnswerId(String key, String val) {
		return null == preferences ? false : preferences.edit()
				.putString(key + "_answerid", val).commit();
	}

	public synchronized String getAnswerId(String key) {
		// An absent id comes back as an empty string, not null.
		return null == preferences ? "" : preferences.getString(key
				+ "_answerid", "");
	}

	public synchronized boolean putQuestionId(String key, String val) {
		return null == preferences ? false : preferences.edit()
				.putString(key + "_questionid", val).commit();
	}

	public synchronized String getQuestionId(String key) {
		return null == preferences ? "" : preferences.getString(key
				+ "_questionid", "");
	}

	/**
	 * Removes every entry in the file, both id kinds for all keys.
	 */
	public synchronized void clear() {
		if (preferences != null)
			preferences.edit().clear().commit();
	}
}

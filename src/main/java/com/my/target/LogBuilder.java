/*
 * Chains setCategory and setTitle onto a message, then send writes category: title: message
 * through Logger. Any part that was never set appears as the text null.
 */
package com.my.target;

import android.content.Context;

/** One log entry: a message with its category and title, put on the Android log by send. */
public class LogBuilder {
	private final String message;
	private String category;
	private String title;

	private LogBuilder(String message) {
		this.message = message;
	}

	public static LogBuilder create(String message) {
		return new LogBuilder(message);
	}

	public LogBuilder setCategory(String category) {
		this.category = category;
		return this;
	}

	public LogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public void send(Context context) {
		Logger.log(category + ": " + title + ": " + message);
	}
}

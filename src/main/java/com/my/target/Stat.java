/*
 * Immutable pair of event type and url. Neither create nor the constructor checks its values;
 * subclasses add fields for particular types.
 */
package com.my.target;

/** A tracking url of a banner and the type of event it is sent on. */
public class Stat {
	private final String type;
	private final String url;

	protected Stat(String type, String url) {
		this.type = type;
		this.url = url;
	}

	public static Stat create(String type, String url) {
		return new Stat(type, url);
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}

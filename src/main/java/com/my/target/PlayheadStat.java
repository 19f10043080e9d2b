/*
 * A Stat of type playheadReachedValue that carries a float value, 0 until set. The protected
 * constructor lets a subclass choose its own type.
 */
package com.my.target;

/** Sent when playback reaches value seconds. */
public class PlayheadStat extends Stat {
	private float value;

	protected PlayheadStat(String type, String url) {
		super(type, url);
	}

	public static PlayheadStat create(String url) {
		return new PlayheadStat("playheadReachedValue", url);
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}

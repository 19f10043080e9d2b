/*
 * A stat whose type is playheadViewabilityValue, the same type string that ViewabilityValueStat
 * uses, so code telling the two apart must check the class. It carries a viewable percent and a
 * duration, both 0 until set.
 */
package com.my.target;

/** Sent once viewablePercent of the banner has been in view for duration seconds. */
public class ViewabilityDurationStat extends Stat {
	private int viewablePercent;
	private float duration;

	private ViewabilityDurationStat(String url) {
		super("playheadViewabilityValue", url);
	}

	public static ViewabilityDurationStat create(String url) {
		return new ViewabilityDurationStat(url);
	}

	public int getViewablePercent() {
		return viewablePercent;
	}

	public void setViewablePercent(int viewablePercent) {
		this.viewablePercent = viewablePercent;
	}

	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}
}

/*
 * A PlayheadStat under the playheadViewabilityValue type: it inherits the value field and adds a
 * viewable percent and the ovv flag. In the tests, an entry with a value becomes this class and
 * one with a duration becomes ViewabilityDurationStat.
 */
package com.my.target;

/** Sent when playback reaches value seconds with viewablePercent of the banner in view. */
public class ViewabilityValueStat extends PlayheadStat {
	private int viewablePercent;
	private boolean ovv;

	private ViewabilityValueStat(String url) {
		super("playheadViewabilityValue", url);
	}

	public static ViewabilityValueStat create(String url) {
		return new ViewabilityValueStat(url);
	}

	public int getViewablePercent() {
		return viewablePercent;
	}

	public void setViewablePercent(int viewablePercent) {
		this.viewablePercent = viewablePercent;
	}

	public boolean isOvv() {
		return ovv;
	}

	public void setOvv(boolean ovv) {
		this.ovv = ovv;
	}
}

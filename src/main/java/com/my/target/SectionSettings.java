/*
 * Section-wide label and click area. The tests show each banner given this label, and this same
 * ClickArea object whenever the banner's own is absent or rejected.
 */
package com.my.target;

/** Settings of an ad section that apply to each of its banners. */
public class SectionSettings {
	private String advertisingLabel;
	private ClickArea clickArea;

	public String getAdvertisingLabel() {
		return advertisingLabel;
	}

	public void setAdvertisingLabel(String advertisingLabel) {
		this.advertisingLabel = advertisingLabel;
	}

	public ClickArea getClickArea() {
		return clickArea;
	}

	public void setClickArea(ClickArea clickArea) {
		this.clickArea = clickArea;
	}
}

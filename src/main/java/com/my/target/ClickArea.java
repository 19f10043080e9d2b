/*
 * Wraps an int bit mask of clickable banner parts; fromMask accepts any int, 0 included, without
 * checks.
 */
package com.my.target;

/** The parts of a banner that take clicks, one bit of the mask each. */
public class ClickArea {
	private final int mask;

	private ClickArea(int mask) {
		this.mask = mask;
	}

	public static ClickArea fromMask(int mask) {
		return new ClickArea(mask);
	}

	public int getMask() {
		return mask;
	}
}

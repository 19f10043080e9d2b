/*
 * Appends stats to an ArrayList, keeping duplicates and insertion order. getStats hands out the
 * live list, so changes made through it show here.
 */
package com.my.target;

import java.util.ArrayList;
import java.util.List;

/** The tracking stats of a banner, in the order they were read. */
public class StatHolder {
	private final List<Stat> stats = new ArrayList<>();

	public void add(Stat stat) {
		stats.add(stat);
	}

	public void addStat(String type, String url) {
		add(Stat.create(type, url));
	}

	public List<Stat> getStats() {
		return stats;
	}
}

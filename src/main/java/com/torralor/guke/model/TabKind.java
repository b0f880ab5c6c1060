/*
 * Wraps one tab index that is fixed at construction and never changed.
 */
package com.torralor.guke.model;

/**
 * One tab of the main screen, by its index.
 */
public class TabKind {

	private int index;

	public TabKind(int index) {
		this.index = index;
	}
}

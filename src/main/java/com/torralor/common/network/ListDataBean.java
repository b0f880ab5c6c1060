/*
 * Holds the list a server answer carries under "list"; it is null until setList.
 */
package com.torralor.common.network;

import java.util.List;

/**
 * A server answer that carries a list under "list".
 */
public class ListDataBean<T> {

	private List<T> list;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}

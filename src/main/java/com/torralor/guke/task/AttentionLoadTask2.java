package com.torralor.guke.task;

import com.torralor.guke.callback.DataReceiver;

/**
 * FriendLoadTask under the name AddContactActivity uses (type 2: phone numbers).
 */
public class AttentionLoadTask2 extends FriendLoadTask {

	public AttentionLoadTask2(DataReceiver receiver) {
		super(receiver);
	}
}

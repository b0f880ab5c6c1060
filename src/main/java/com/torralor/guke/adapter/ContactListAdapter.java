/*
 * Adapter for phone contacts that uses AttentionAdapter's rows, avatar loading and invite button
 * unchanged.
 */
package com.torralor.guke.adapter;

import android.content.Context;
import android.view.View;

import com.torralor.guke.bean.AttentionList;

/**
 * 通讯录联系人: the same rows as AttentionAdapter (tag "phone,name"); contacts have no avatar.
 */
public class ContactListAdapter extends AttentionAdapter {

	public ContactListAdapter(Context context, AttentionList contacts, View.OnClickListener inviteListener) {
		super(context, contacts, inviteListener);
	}
}

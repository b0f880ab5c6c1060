/*
 * Lists phone-book contacts for matching and inviting. On create, if the stored "openContact"
 * preference is "Y", it reads the device phone book into contactList and starts FriendLoadTask;
 * otherwise it asks through a dialog whether to turn matching on. Task replies arrive in
 * ReceiveData and are told apart by request code: 0 for the list and 1 for an invite. filteredList
 * is what the adapter shows. Search text narrows it by nickname substring, and after a list
 * success or the clear button it is the very same object as contactList. Pull-to-refresh reads the
 * phone book again.
 */
package com.torralor.guke;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.common.custom.XListView;
import com.torralor.common.util.AppUtils;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.adapter.ContactListAdapter;
import com.torralor.guke.bean.AttentionBean;
import com.torralor.guke.bean.AttentionList;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;
import com.torralor.guke.task.FriendLoadTask;
import com.torralor.guke.task.InviteTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 手机通讯录匹配列表界面
 * 
 */
public class AddContactActivity extends BaseActivity implements XListView.IXListViewListener, DataReceiver {

	/**
	 * These are the status values the tasks pass to ReceiveData. STATUS_NO_DATA is handled
	 * differently for list replies and invite replies.
	 */
	private static final int STATUS_SUCCESS = 0;
	private static final int STATUS_NETWORK_ERROR = 1;
	private static final int STATUS_NO_DATA = 2;
	private static final int STATUS_FAILED = 3;
	
	private XListView listView;
	/**
	 * Request codes are passed to the tasks and handed back in ReceiveData; they must differ or
	 * list and invite replies would be confused.
	 */
	private int listRequestCode = 0;
	private int inviteRequestCode = 1;
	private UserInfo userInfo;
	/**
	 * Passed to FriendLoadTask and, on success, shown as it stands after the task returns.
	 */
	private AttentionList contactList = new AttentionList();
	/**
	 * Can alias contactList, so the setInvitee change made on an invite success then shows up in
	 * both lists.
	 */
	private AttentionList filteredList = new AttentionList();
	private EditText searchInput;
	private Button searchButton;
	private ImageView clearButton;
	private Context appContext;
	private FriendLoadTask attentionTask;
	private ContactListAdapter contactAdapter;
	private InviteTask inviteTask;
	SettingsStore prefs;
	private TextView finishButton;
	private Dialog progressDialog;
	private int pendingCount = 0;
	
	private ArrayList<String> phoneNumbers = new ArrayList<String>();
	private ArrayList<String> nickNames = new ArrayList<String>();
	/**
	 * Column order matters: loadPhoneContacts reads index 0 as the name and index 1 as the number.
	 */
	private static final String[] CONTACT_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	//实体物理返回键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// The back key closes the screen directly instead of going through the default
			// handling.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		if ("Y".equals(AppUtils.getNightModeFlag(this))) {
			setContentView(R.layout.activity_dynamic_friend_add_contact_black);
		} else {
			setContentView(R.layout.activity_dynamic_friend_add_contact);
		}
		
		// 返回
		finishButton = (TextView) findViewById(R.id.img_sina_finish);
		finishButton.setOnClickListener(new ToolbarClickListener());
		
		prefs = new SettingsStore(getApplicationContext());
		userInfo = prefs.getUserInfo();
		// 搜索
		searchButton = (Button) findViewById(R.id.btn_sina_search);
		searchButton.setOnClickListener(new ToolbarClickListener());
		
		// 清除
		clearButton = (ImageView) findViewById(R.id.img_sina_clear);
		clearButton.setOnClickListener(new ToolbarClickListener());
		
		searchInput = (EditText) findViewById(R.id.edt_friend);
		appContext = getApplicationContext();
		
		listView = (XListView) findViewById(R.id.listView_sina);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false); // 取消加载更多操作
		listView.setDivider(null);	//设置分隔线为空
		
		searchInput.addTextChangedListener(new SearchTextWatcher());

		// Defaults to "N", so a user who has never set the preference gets the dialog.
		String isOpenContact = prefs.getString("openContact", "N");
		if ("Y".equals(isOpenContact)) {
			loadPhoneContacts();
		} else {
			showInviteDialog();
		}
	}
	/**
	 * 弹出通讯录权限提示Dialog
	 */
	private void showInviteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("你尚未开启手机通讯录匹配功能,是否开启");
		// Not cancelable, so the user has to choose one of the two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("开启", new PositiveClickListener(this));
		builder.setNegativeButton("取消", new NegativeClickListener(this));
		builder.show();
	}
	
	private class SearchTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable editable) {
			String keyword = editable.toString();
			filterContacts(keyword);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	private void filterContacts(String keyword) {
		// A new list is built each time. An empty keyword matches every contact, because
		// contains("") is true; for example, "Li" keeps both "Li Wei" and "Xiao Li".
		filteredList = new AttentionList();
		for (AttentionBean contact : contactList.getAttentionList()) {

			if (contact.getNickName().contains(keyword)) {
				filteredList.getAttentionList().add(contact);
			}
		}

		bindAdapter();
	}

	private void fetchAttentionList() {
		attentionTask = new FriendLoadTask(this);
		// Arguments are the list request code, the user id, 2 and the list that the reply is shown
		// from.
		attentionTask.execute(listRequestCode, userInfo.getUserId(), 2, contactList);
	}

	private void bindAdapter() {
		// A fresh adapter is created on every change instead of notifying the old one.
		contactAdapter = new ContactListAdapter(this, filteredList, new InviteClickListener());
		listView.setAdapter(contactAdapter);
	}
	
	private class ToolbarClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Ignores a second tap that follows the first too quickly.
			if(AppUtils.isFastDoubleClick()) {
				return;
			}
			if (v == searchButton) {
				filterContacts(searchInput.getText().toString());
			} else if(v == clearButton){
				searchInput.setText("");
				// Resets to contactList itself, not a copy, so the full list is shown again.
				filteredList = contactList;
				contactAdapter = new ContactListAdapter(AddContactActivity.this, filteredList, new InviteClickListener());
				listView.setAdapter(contactAdapter);
			} else if(v == finishButton){
				finish();
			}
		}
	}
	
	/**
	 * 邀请按钮，Layout写入Adapter
	 */
	class InviteClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(AppUtils.isFastDoubleClick()) {
				return;
			}
			// A button already labelled "已邀请" has been invited and is ignored.
			if("已邀请".equals(((Button)v).getText())) {
				return;
			}
			// The tag has the form "id,nickname", the same string ReceiveData rebuilds. Only the
			// id part is sent: "1380000,Li" sends "1380000".
			String invitee = v.getTag().toString();
			showRoundProcessDialog(true);
			inviteContact(invitee.split(",")[0], v);
			// Disabled until the reply arrives, where ReceiveData makes it clickable again.
			v.setClickable(false);
		}
	}

	private void inviteContact(String invitee, View button) {
		inviteTask = new InviteTask(this);
		// Spaces are stripped from the id, and the button is passed so the reply can find it again
		// as obj.
		inviteTask.execute(inviteRequestCode, userInfo.getUserId(), invitee.replaceAll(" ", ""), 2, button);
	}

	@Override
	public void ReceiveData(int status, int requestCode, Object obj) {
		// List and invite replies are told apart by the request code given to the task.
		if (requestCode == listRequestCode) {

			// The progress dialog is closed before the status is checked, so it closes on every
			// outcome.
			stopDialog();
			
			finishListRefresh();
			switch (status) {
			case STATUS_SUCCESS:
				filteredList = contactList;
				bindAdapter();
				break;
			case STATUS_FAILED:
			case STATUS_NETWORK_ERROR:
				Toast.makeText(appContext, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case STATUS_NO_DATA:
				// With no data, the current filteredList is still rebound so the list is redrawn.
				bindAdapter();
				break;
			default:
				break;
			}
		} else if (requestCode == inviteRequestCode) {

			stopDialog();
			// obj is the button handed to InviteTask in inviteContact.
			Button button = (Button) obj;
			button.setClickable(true);
			switch (status) {
			case STATUS_SUCCESS:
				// Finds the row by rebuilding each contact's "id,nickname" tag and comparing it
				// with the button tag; only the first match is marked invited before the list is
				// redrawn.
				for (int j = 0; j < filteredList.getAttentionList().size(); j++) {
					AttentionBean contact = filteredList.getAttentionList().get(j);
					String invitee = contact.getId() + "," + contact.getNickName();
					if(invitee.equals(button.getTag().toString())) {
						filteredList.getAttentionList().get(j).setInvitee(1);
						break;
					}
				}
				Toast.makeText(appContext, "邀请成功", Toast.LENGTH_SHORT).show();
				bindAdapter();
				break;
			case STATUS_FAILED:
			case STATUS_NETWORK_ERROR:
				Toast.makeText(appContext, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case STATUS_NO_DATA:
				Toast.makeText(appContext, "邀请失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	private void finishListRefresh() {
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			// Formats the last-refresh time shown in the list header, for example "2024年05月01日
			// 09:30".
			String currentTimeString = new SimpleDateFormat(
					"yyyy年MM月dd日  HH:mm").format(new Date());
			listView.setRefreshTime(currentTimeString);
		}
	}

	@Override
	public void onRefresh() {
		loadPhoneContacts();
	}

	/**
	 * Left empty because loading more is turned off in onCreate.
	 */
	@Override
	public void onLoadMore() {

	}
	
	final void loadPhoneContacts() {
		ContentResolver contentResolver = getContentResolver();
		// Each phone number is its own row, so a contact with two numbers produces two entries.
		Cursor phoneCursor = contentResolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				CONTACT_PROJECTION, null, null, null);
		if (phoneCursor != null) {
			contactList = new AttentionList();
			while (phoneCursor.moveToNext()) {
				AttentionBean contact = new AttentionBean();
				String phoneNumber = phoneCursor.getString(1);
				// Rows without a number are skipped, and spaces are removed, so "138 0000" is
				// stored as "1380000" in the id.
				if (!TextUtils.isEmpty(phoneNumber)) {
					phoneNumber = phoneNumber.replace(" ", "");
					String name = phoneCursor.getString(0);
				
					contact.setId(phoneNumber);
					contact.setNickName(name);

					contactList.getAttentionList().add(contact);
				}
			}
			phoneCursor.close();
			// The dialog is shown before the task starts and is closed in ReceiveData.
			showRoundProcessDialog(true);
			fetchAttentionList();
		} else {
			Toast.makeText(appContext, "获取联系人失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Walks the contacts table and, for each contact with numbers, queries that contact's phone
	 * rows and logs them. It builds one entry per contact holding all its numbers but no id, then
	 * starts the list request without a progress dialog.
	 */
	public void printContacts() {
		Cursor contactCursor = getContentResolver().query(
				Uri.parse("content://com.android.contacts/contacts"), null,
				null, null, null);

		// An empty contacts table goes to the else branch, which closes the cursor and shows the
		// failure toast.
		if (contactCursor.moveToFirst()) {
			contactList = new AttentionList();
			int idColumn = contactCursor.getColumnIndex("_id");
			int displayNameColumn = contactCursor
					.getColumnIndex("display_name");

			do {
				AttentionBean contact = new AttentionBean();
				String contactId = contactCursor.getString(idColumn);
				String contactDisplayName = contactCursor
						.getString(displayNameColumn);


				AppUtils.log("联系人姓名：" + contactDisplayName);

				int hasPhoneNumber = contactCursor
						.getInt(contactCursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

				// 获得联系人的电话号码
				if (hasPhoneNumber > 0) {
					List<String> phoneNumList = new ArrayList<String>();
					Cursor phones = getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ "=" + contactId, null, null);
					if (phones.moveToFirst()) {
						do {
							String phoneNumber = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							String phoneType = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
							phoneNumList.add(phoneNumber);
							AppUtils.log("联系人电话：" + phoneType + ","
									+ phoneNumber);
						} while (phones.moveToNext());
					}
					phones.close();
					contact.setNickName(contactDisplayName);
					contact.setPhoneNumberList(phoneNumList);
					contactList.getAttentionList().add(contact);
				}

			} while (contactCursor.moveToNext());
			contactCursor.close();

			fetchAttentionList();
			
		} else {
			contactCursor.close();
			Toast.makeText(appContext, "获取联系人失败", Toast.LENGTH_SHORT).show();
		}
	}
	
}

/*
 * List adapter for people who can be invited; each row is built from an AttentionBean and its
 * invite button calls the listener the caller gives. Avatars go through the DownloadImage queue.
 * When one finishes, iconHandler decodes the saved file, stores the bitmap by URL and refreshes
 * the list, so showIcon finds it on the next getView. The handler runs on the main looper, the
 * same thread that calls getView.
 */
package com.torralor.guke.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torralor.common.network.DownloadImage;
import com.torralor.common.util.BitmapProcess;
import com.torralor.guke.R;
import com.torralor.guke.bean.AttentionBean;
import com.torralor.guke.bean.AttentionList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 可邀请的好友: avatar, nickname and an invite button whose tag is "id,nickName". The button reads
 * "已邀请" once the person is invited and "已加入" (not clickable) when the person already uses the
 * app. Avatars are downloaded once and kept until clearCache(); none start while the list is busy.
 */
public class AttentionAdapter extends BaseAdapter {

	protected Context context;
	private AttentionList attentions;
	private View.OnClickListener inviteListener;
	/** avatar URL → picture */
	private Map<String, Bitmap> icons = new HashMap<String, Bitmap>();
	/**
	 * URLs already queued; a URL is queued at most once until clearCache, even when its download
	 * fails.
	 */
	private Set<String> requested = new HashSet<String>();
	private boolean busy;
	private Handler iconHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only a successful download is handled; after a failure the row keeps the default
			// avatar, and because the URL stays in requested it is not retried.
			if (DownloadImage.RESULT.SUCCESS == msg.getData().getSerializable("down_result")) {
				String path = msg.getData().getString("down_path");
				BitmapProcess process = BitmapProcess.getInstance();
				// The downloaded file is decoded at about 60x60 and shared through BitmapProcess
				// under its file path.
				Bitmap icon = process.registBitmap(path, process.getBitmap(path, 60, 60));
				if (icon != null) {
					// msg.obj is the URL set in showIcon, so the bitmap is stored under the key
					// that getView looks up.
					icons.put((String) msg.obj, icon);
					notifyDataSetChanged();
				}
			}
		}
	};

	public AttentionAdapter(Context context, AttentionList attentions, View.OnClickListener inviteListener) {
		this.context = context;
		this.attentions = attentions;
		this.inviteListener = inviteListener;
	}

	public int getCount() {
		return attentions.getAttentionList().size();
	}

	public Object getItem(int position) {
		return attentions.getAttentionList().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so no old listener,
		// tag or text carries over.
		View view = LayoutInflater.from(context).inflate(R.layout.attention_item, null);
		AttentionBean bean = (AttentionBean) getItem(position);
		((TextView) view.findViewById(R.id.attention_item_name)).setText(bean.getNickName());
		showIcon((ImageView) view.findViewById(R.id.attention_item_icon), bean.getIconUrl());
		Button invite = (Button) view.findViewById(R.id.attention_item_invite);
		invite.setTag(bean.getId() + "," + bean.getNickName());
		// Any invitee value other than 1 or 2 shows the plain invite label.
		invite.setText(bean.getInvitee() == 1 ? "已邀请" : bean.getInvitee() == 2 ? "已加入" : "邀请");
		invite.setOnClickListener(inviteListener);
		invite.setEnabled(bean.getInvitee() != 2);
		return view;
	}

	/** Shows the avatar kept for url, or the default one while it downloads. */
	protected void showIcon(ImageView view, String url) {
		// A null URL skips the map and shows the default avatar without queuing a download.
		Bitmap icon = url == null ? null : icons.get(url);
		if (icon != null) {
			view.setImageBitmap(icon);
			return;
		}
		view.setImageResource(R.drawable.ic_launcher);
		// requested.add returns false for a URL already queued, so each avatar is asked for once.
		// While busy nothing is queued, and the row keeps the default image until a later getView.
		if (url != null && !busy && requested.add(url)) {
			Map<String, Object> request = new HashMap<String, Object>();
			request.put("handler", iconHandler);
			// The message carries the URL as obj, which the handler uses as the map key when the
			// download ends.
			request.put("msg", iconHandler.obtainMessage(0, url));
			request.put("url", url);
			request.put("context", context);
			DownloadImage.getInstance().addQueue(url, request);
		}
	}

	/** While busy (a fling) no avatar download starts; when it ends the rows shown fetch theirs. */
	public void setBusy(boolean busy) {
		this.busy = busy;
		// Ending the busy state redraws the list, so the rows now shown call showIcon again and
		// queue their downloads.
		if (!busy) {
			notifyDataSetChanged();
		}
	}

	public void clearCache() {
		// Clearing requested too lets every avatar be downloaded again; a download still running
		// can add to icons after this.
		icons.clear();
		requested.clear();
	}
}

/*
 * Binds CommentBean entries to comment rows showing a nick, a time, the content and an avatar.
 * Each getView call inflates a new row, fills its text and makes links inside the content
 * tappable. It loads the avatar from a local file path and uses the launcher icon when that file
 * does not exist.
 */
package com.torralor.guke.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torralor.common.util.BitmapProcess;
import com.torralor.common.util.Utils;
import com.torralor.guke.R;
import com.torralor.guke.bean.CommentBean;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CommentAdapter extends BaseAdapter {
    private List<CommentBean> data;
    private LayoutInflater mInflater ;
    private ImageView icon;
    private TextView userName;
    private TextView time;
    private TextView content;
    private Context context;
    public CommentAdapter(Context context ,List<CommentBean> data){
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
    }
    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
          View view = mInflater.inflate(R.layout.comment_item, null);
          icon = (ImageView)view.findViewById(R.id.comment_item_icon);  
          userName = (TextView)view.findViewById(R.id.comment_item_userName);
          time = (TextView)view.findViewById(R.id.comment_item_time);
          content = (TextView)view.findViewById(R.id.comment_item_content);          
          
          CommentBean curData = (CommentBean)getItem(position);
        userName.setText(curData.getCommNick());
        time.setText(curData.getCommDatetime());
        // Content goes through Utils.getContent before display; the LinkMovementMethod set on the
        // next line is what lets clickable spans in that text react to taps.
        content.setText(Utils.getContent(curData.getCommContent()));      
        content.setMovementMethod(LinkMovementMethod.getInstance());
        
        // Trimming to empty first keeps a null path from reaching the File constructor, which
        // throws on null.
        String iconPath = StringUtils.trimToEmpty(curData.getCommIconPath());
        File iconFile = new File(iconPath);
        if(iconFile.exists()){
            BitmapProcess process = BitmapProcess.getInstance();
            // The bitmap is read through the instance from BitmapProcess.getInstance and then
            // passed to registBitmap, whose return value is the one displayed; when that is null
            // the icon keeps whatever the layout gives it.
            Bitmap bitmap = process.getBitmap(iconPath, 60, 60);
            bitmap = process.registBitmap(iconPath, bitmap);
            if(bitmap!=null){
                icon.setImageBitmap(bitmap);
            }
        }else{
            // The fallback is set as the view's background, not as its image bitmap.
            icon.setBackgroundResource(R.drawable.ic_launcher);
        }
        return view;
    }

}

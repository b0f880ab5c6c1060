/*
 * Binds WeiBoBean posts to detail rows showing a nick, repost and comment counts, processed
 * content, a time and an avatar. Each getView call inflates a new row, so convertView is never
 * reused and the view fields always refer to the row just built. The avatar comes from a local
 * file path when that file exists; otherwise the launcher icon is set as the background.
 */
package com.torralor.guke.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torralor.common.util.BitmapProcess;
import com.torralor.common.util.Utils;
import com.torralor.guke.R;
import com.torralor.guke.bean.WeiBoBean;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DetailAdapter extends BaseAdapter {
    private List<WeiBoBean> data;
    private LayoutInflater mInflater ;
    private ImageView icon;
    private TextView userName;
    private TextView time;
    private TextView repostCount;
    private TextView commentCount;
    private TextView content;
    private Context context;
    public DetailAdapter(Context context ,List<WeiBoBean> data){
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
          View view = mInflater.inflate(R.layout.detail_item, null);
          icon = (ImageView)view.findViewById(R.id.detail_item_icon);  
          userName = (TextView)view.findViewById(R.id.detail_item_userName);
          time = (TextView)view.findViewById(R.id.detail_item_time);
          repostCount = (TextView)view.findViewById(R.id.detail_item_count1);
          commentCount = (TextView)view.findViewById(R.id.detail_item_count2);
          content = (TextView)view.findViewById(R.id.detail_item_content);          
          
          WeiBoBean curData = (WeiBoBean)getItem(position);
        userName.setText(curData.getNick());
        repostCount.setText(String.valueOf(curData.getRepostCount()));
        commentCount.setText(String.valueOf(curData.getCommCount()));
        // The status content is passed through Utils.getContent before it is shown.
        content.setText(Utils.getContent(curData.getStatusContent()));
        time.setText(curData.getDatetime());        

        
        // A null icon path is trimmed to an empty string, so the File constructor, which rejects
        // null, never receives one.
        String iconPath = StringUtils.trimToEmpty(curData.getIconPath());
        File iconFile = new File(iconPath);
        if(iconFile.exists()){
            BitmapProcess process = BitmapProcess.getInstance();
            // The file is loaded through the instance from BitmapProcess.getInstance, and the
            // result of registBitmap is what gets displayed; a null result leaves the icon as the
            // layout defines it.
            Bitmap bitmap = process.getBitmap(iconPath, 60, 60);
            bitmap = process.registBitmap(iconPath, bitmap);
            if(bitmap!=null){
                icon.setImageBitmap(bitmap);
            }
        }else{
            // The fallback is set as the background rather than as the image bitmap.
            icon.setBackgroundResource(R.drawable.ic_launcher);
        }
        return view;
    }

}

/*
 * Lists GuKeBean entries as rows, each showing a name, a code in parentheses, and either an
 * "already added" label or an add button. getView binds one row per call. Tapping an add button
 * goes through OnClick and addItem, which pass the row's bean and this adapter to the hosting
 * AddActivity, so the context given to the constructor must be that activity or the cast fails.
 */
package com.torralor.guke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torralor.guke.AddActivity;
import com.torralor.guke.R;
import com.torralor.guke.bean.GuKeBean;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AddAdapter extends BaseAdapter {
    private List<GuKeBean> datas;
    private LayoutInflater mInflater ;
    private Button addButton;
    private TextView title;
    private TextView code;
    private TextView hasAdd;
    private Context context;
    public AddAdapter(Context context ,List<GuKeBean> datas){
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.datas = datas;
    }
    public int getCount() {
        return datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Keeps the position of the row it was made for; it is only attached to rows whose bean is not
     * yet collected.
     */
    private class OnClick implements View.OnClickListener{
        private int position;
        private OnClick(int position){
            this.position = position;
        }

        public void onClick(View view) {
            // addButton holds the button from the last row inflated, but every row's button shares
            // the same resource id, so this check matches a tap on any row's button.
            if (view.getId()==addButton.getId()) {
                addItem(position);
            }
        }
        
    }
    
    private void addItem(int index) {
        GuKeBean gukeBean = (GuKeBean)getItem(index);
        ((AddActivity)context).addItem(gukeBean, this);
    }
    public View getView(int position, View convertView, ViewGroup parent) {
          // A fresh row is inflated on every call and convertView is not reused, so the view
          // fields always point at the row just built.
          View view = mInflater.inflate(R.layout.addguke_item, null);
          title = (TextView)view.findViewById(R.id.item_title);  
          code = (TextView)view.findViewById(R.id.item_code);
          
          addButton = (Button)view.findViewById(R.id.tv_add);
          hasAdd = (TextView)view.findViewById(R.id.tv_txtHave);
          
          GuKeBean curData = (GuKeBean)getItem(position);
        title.setText(curData.getName());
        // A code of "ABC" is shown as " (ABC) ".
        code.setText(" (" + curData.getCode() + ") ");
        
          // trimToEmpty turns a null collect value into an empty string, so only a collect of "1"
          // (surrounding spaces ignored) shows the added label; anything else shows the add
          // button.
          if(StringUtils.trimToEmpty(curData.getCollect()).equals("1")){
            hasAdd.setVisibility(android.view.View.VISIBLE);
            addButton.setVisibility(android.view.View.GONE);
        }else{
            hasAdd.setVisibility(android.view.View.GONE);
            addButton.setVisibility(android.view.View.VISIBLE);
            addButton.setOnClickListener(new OnClick(position));
        }
          return view;
    }

}

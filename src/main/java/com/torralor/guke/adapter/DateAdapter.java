/*
 * Drives a grid of collected stock entries held in an ArrayList, where a null entry is drawn as an
 * "add" tile. getView draws each cell with name, price, change, change rate and status text, and
 * sizes it to a third of the grid's height. A per-item delete flag, set by toDelete and cleared by
 * closeDelete, decides whether a cell's delete button shows. Taps on that button or on the add
 * tile go through ViewClick to MainActivity, so the context must be that activity. exchange
 * reorders the list without notifying the grid.
 */
package com.torralor.guke.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.torralor.common.util.Utils;
import com.torralor.guke.MainActivity;
import com.torralor.guke.R;
import com.torralor.guke.bean.CollectBean;

import java.util.ArrayList;

/**
 * GridItem适配
 * 
 */

public class DateAdapter extends BaseAdapter {
    private ArrayList<CollectBean> lstData;
    private LayoutInflater mInflater;
    private View operatorBar;
    private GridView container;
    private Button btnDelete;
    private TextView stockName;
    private TextView stockPrice;
    private TextView stockUpDan;
    private TextView stockUpDanRate;
    private TextView stockStatusContent;

    private Context context;

    public DateAdapter(Context context, ArrayList<CollectBean> list, GridView container) {
        this.context = context;
        this.container = container;
        mInflater = LayoutInflater.from(context);
        this.lstData = list;
    }

    public int getCount() {
        return lstData.size();
    }

    public Object getItem(int position) {
        return lstData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps two entries using insert-then-remove pairs that keep the list size fixed. For [A,B,C]
     * with start 0 and end 2: inserting C at 0 gives [C,A,B,C], removing index 1 gives [C,B,C],
     * inserting A at 2 gives [C,B,A,C], removing index 3 gives [C,B,A]. Both positions must be
     * valid indexes, or getItem throws.
     */
    public void exchange(int startPosition, int endPosition) {
        Object endObject = getItem(endPosition);
        Object startObject = getItem(startPosition);
        lstData.add(startPosition, (CollectBean) endObject);
        lstData.remove(startPosition + 1);
        lstData.add(endPosition, (CollectBean) startObject);
        lstData.remove(endPosition + 1);
    }

    /**
     * An index inside the list flags only that entry; any other index, such as -1, flags every
     * non-null entry, and the grid is notified once per flagged entry.
     */
    public void toDelete(int index) {
        if (index >= 0 && index < getCount()) {
            CollectBean item = (CollectBean) getItem(index);
            if (item != null) {
                item.setDelete(true);
                notifyDataSetChanged();
            }
        } else {
            for (CollectBean item : lstData) {
                if (item != null) {
                    item.setDelete(true);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Same single-entry or all-entries choice as toDelete, but clears the flag.
     */
    public void closeDelete(int index) {
        if (index >= 0 && index < getCount()) {
            CollectBean item = (CollectBean) getItem(index);
            if (item != null) {
                item.setDelete(false);
                notifyDataSetChanged();
            }
        } else {
            for (CollectBean item : lstData) {
                if (item != null) {
                    item.setDelete(false);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The index is clamped into the list before MainActivity.deleteItem gets it. With 5 entries, 7
     * becomes 4 and -3 becomes 0. With an empty list the result is 0.
     */
    public void delete(int index) {
        int position = Math.max(0, Math.min(index, getCount() - 1));
        ((MainActivity) context).deleteItem(new int[] { position });
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item, null);
        operatorBar = view.findViewById(R.id.item_operatorBar);
        btnDelete = (Button) view.findViewById(R.id.item_btnDelete);
        stockName = (TextView) view.findViewById(R.id.txt_stockName);
        stockPrice = (TextView) view.findViewById(R.id.txt_stockPrice);
        stockUpDan = (TextView) view.findViewById(R.id.txt_upDan);
        stockUpDanRate = (TextView) view.findViewById(R.id.txt_updnRate);
        stockStatusContent = (TextView) view.findViewById(R.id.txt_StatusContent);
        CollectBean curData = (CollectBean) getItem(position);
        // A null entry becomes the add tile: all children are hidden, the add background is shown,
        // and a tap anywhere on the cell reports position -1.
        if (curData == null) {
            ViewGroup mainView = (ViewGroup) view;
            for (int i = 0; i <= mainView.getChildCount() - 1; i++) {
                mainView.getChildAt(i).setVisibility(android.view.View.INVISIBLE);
            }

            mainView.setBackgroundResource(R.drawable.add_btn);
            mainView.setOnClickListener(new ViewClick(-1));
        } else {
            // The operator bar is visible in both branches; only the delete button follows the
            // entry's delete flag.
            if (curData.isDelete()) {
                operatorBar.setVisibility(android.view.View.VISIBLE);
                btnDelete.setVisibility(curData.isDelete() ? android.view.View.VISIBLE : android.view.View.GONE);
            } else {
                operatorBar.setVisibility(android.view.View.VISIBLE);
                btnDelete.setVisibility(android.view.View.GONE);
            }
            // An unfocusable button does not take focus away from the grid cell that holds it.
            btnDelete.setFocusable(false);
            btnDelete.setOnClickListener(new ViewClick(position));
            stockName.setText(curData.getName());
            // Suspension 1 shows dashes in gray. Suspension 2 shows formatted values, green when
            // the change rate is negative and red otherwise, so a zero rate is red. Any other
            // value leaves these three fields as the layout sets them.
            if (curData.getSuspension() == 1) {
                stockPrice.setText("--");
                stockUpDan.setText("--");
                stockUpDanRate.setText("--");
                stockPrice.setTextColor(Color.GRAY);
                stockUpDan.setTextColor(Color.GRAY);
                stockUpDanRate.setTextColor(Color.GRAY);

            } else if (curData.getSuspension() == 2) {
                stockPrice.setText(Utils.formatDecimal(curData.getPrise()));
                stockUpDan.setText(Utils.formatDecimal(curData.getUpdan()));
                stockUpDanRate.setText(Utils.formatDecimal(curData.getUpdnrate()) + "%");
                if (curData.getUpdnrate() < 0) {
                    stockPrice.setTextColor(Color.parseColor("#009933"));
                    stockUpDan.setTextColor(Color.parseColor("#009933"));
                    stockUpDanRate.setTextColor(Color.parseColor("#009933"));
                } else {
                    stockPrice.setTextColor(Color.parseColor("#FE0000"));
                    stockUpDan.setTextColor(Color.parseColor("#FE0000"));
                    stockUpDanRate.setTextColor(Color.parseColor("#FE0000"));
                }
            }
            stockStatusContent.setText(String.valueOf(curData.getStatusContent()));
        }
        if (view != null) {
            // The height is divided before scaling and then truncated: a 900-pixel grid gives
            // 900/3 = 300, times 0.99 = 297 per cell. Before the grid is laid out its height is 0,
            // so cells get height 0.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) ((container.getHeight() / 3) * 0.99));
            view.setLayoutParams(lp);
        }
        return view;
    }

    /**
     * Serves both the delete button, with the row's position, and the add tile, with -1. btnDelete
     * holds the last bound row's button, but all rows share its resource id, so the id check
     * recognises a tap on any row's delete button.
     */
    private class ViewClick implements View.OnClickListener {
        private int position;

        private ViewClick(int position) {
            this.position = position;
        }

        public void onClick(View view) {
            if (view.getId() == btnDelete.getId()) {
                delete(position);
            } else {
                if (position == -1) {
                    ((MainActivity) context).addItem();
                }
            }
        }

    }
}

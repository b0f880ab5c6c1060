/*
 * Shows another user's stock watchlist in a pull-to-refresh list, with a fixed footer giving how
 * many stocks they follow. The user is identified by the id and name passed in the launching
 * Intent. One list, attentions, is handed both to the adapter and to every FriendAttentionTask,
 * and success handling only notifies the adapter instead of rebinding it. Refresh and load-more
 * use the same task class, told apart by the request type code, and ReceiveData ends the list's
 * loading state and sets footer text per outcome.
 */
package com.torralor.guke;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.common.custom.XListView;
import com.torralor.common.util.AppUtils;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.adapter.FriendAttentionAdapter;
import com.torralor.guke.bean.GuKeBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;
import com.torralor.guke.task.BaseTask;
import com.torralor.guke.task.FriendAttentionTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description： 好友的自选股页面
 */
public class FriendAttentionActivity extends BaseActivity<Object> implements View.OnClickListener, XListView.IXListViewListener, DataReceiver
{
    // 自定义的listView(下拉刷新)
    private XListView listView;
    // listView中对应的适配器
    private FriendAttentionAdapter adapter;
    private List<GuKeBean> attentions;
    /**
     * These two codes must differ, since ReceiveData's branch depends on which one the task
     * reports.
     */
    private int refreshType = 0;
    private int loadMoreType = 1;
    private SettingsStore userStore;
    private UserInfo userInfo;
    private TextView backButton;
    //好友id
    private String friendId;
    //好友名字
    private String friendName;
    
    //好友关注的股票数（用于展示在listView的脚上）
    private String attentionCount;
    //显示好友昵称的view
    private TextView nameView;
    //列表底部布局
    private ViewGroup footerView;
    //底部显示关注股票数的TextView
    private TextView footerText;
    // AsyncTask
    private FriendAttentionTask loadTask;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if ("Y".equals(AppUtils.getNightModeFlag(this)))
        {
            setContentView(R.layout.activity_friend_atten_black);
        }
        else
        {
            setContentView(R.layout.activity_friend_atten);
        }
        
        userStore = new SettingsStore(getApplicationContext());
        userInfo = userStore.getUserInfo();
        //传递过来的好友id
        friendId =getIntent().getExtras().getString("fuid");
        //传递过来的好友名字
        friendName = getIntent().getExtras().getString("fName");
        // All three values come from the Intent's extras bundle, which is dereferenced directly,
        // so the launching Intent must carry extras. The count is kept as a string and shown
        // verbatim.
        attentionCount= getIntent().getExtras().getString("attenCount");
        initViews();
        //初始化好适配器后请求网络加载数据
        showRoundProcessDialog(true);
        // The progress dialog opened just above stays up until ReceiveData handles this first
        // result.
        loadAttentions();
    }
    

    private void initViews()
    {
        // The list is created here and shared, as the same object, with the adapter and each task.
        attentions=new ArrayList<GuKeBean>();
        backButton = (TextView) findViewById(R.id.view_back);
        backButton.setOnClickListener(this);
        nameView=(TextView) findViewById(R.id.friend_main_name);
        // For a friend named Lee the header reads "Lee自选股".
        nameView.setText(friendName+"自选股");
        //朋友关注的股票的数量
        if ("Y".equals(AppUtils.getNightModeFlag(this)))
        {
            footerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.friend_atten_bottom_black, null);
        }
        else
        {
            footerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.friend_atten_bottom, null);
        }
        footerText=(TextView) footerView.findViewById(R.id.friend_atten_bottom_txt);
        // For attenCount "5" the footer reads "Ta共关注了5只股票"; a missing extra is concatenated as
        // "null".
        footerText.setText("Ta共关注了"+attentionCount+"只股票");
        listView = (XListView) findViewById(R.id.listView_newfriend);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // 在listView中隐藏原有的分割线
        listView.setDivider(null);
        
        // The footer is added with no data object and marked not selectable, and it is attached
        // before the adapter is set.
        listView.addFooterView(footerView, null, false);
        adapter =new FriendAttentionAdapter(this, attentions, "", "", userInfo);
        listView.setAdapter(adapter);
        // This placeholder text remains until the first result replaces it.
        listView.setFooterTextView("加载中,请稍候");
    }
    
    // 加载数据
    private void loadAttentions()
    {
        loadTask = new FriendAttentionTask(this);
        // Each call sends the shared attentions list, the viewer's UserInfo and the friend's id
        // together with the request type.
        loadTask.execute(refreshType, userInfo, friendId, attentions);
    }

    // 加在更多数据
    private void loadMoreAttentions()
    {
        loadTask = new FriendAttentionTask(this);
        loadTask.execute(loadMoreType, userInfo, friendId, attentions);
    }

    
    @Override
    public void onRefresh()
    {
        loadAttentions();
    }
    
    @Override
    public void onLoadMore()
    {
        loadMoreAttentions();
    }
    
    // 停止刷新,并设置刷新时间
    private void finishLoading()
    {
        // Both pull states are stopped because either a refresh or a load-more may have been
        // running. The current time is then stamped as the last refresh time.
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        String date = format.format(new Date());
        listView.setRefreshTime(date);
    }
    
  
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = false;// 判断是否方法已被处理,true:已经被处理不再向下传递事件
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes only on the first key event, and the method returns false for
                // every key without calling the superclass.
                if (event.getRepeatCount() == 0)
                    finish();
                break;
            default:
                break;
        }
        return flag;
    }
    
    
    @Override
    protected void onDestroy()
    {
       
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        if (AppUtils.isFastDoubleClick())
            return;
        if (v == this.backButton)
        {
            finish();
        }
    }

    /**
     * 根据方法类型---请求类型处理返回的结果数据
     * 
     * @param type
     *            处理类型
     * @param flag
     *            执行的结果标识
     * @param obj
     *            返回的数据
     */
    @Override
    public void ReceiveData(int flag, int type, Object obj)
    {
        // The dialog is closed on every result, whether it came from onCreate's load or a later
        // pull.
        stopDialog();
        if (type == refreshType)// 刷新
        {
            // Every refresh outcome ends the pull state. SUCCESS shows the refilled list, and the
            // other flags replace the footer text with a message inviting another pull.
            finishLoading();
            switch (flag)
            {
                case BaseTask.SUCCESS:
                    adapter.notifyDataSetChanged();
                    listView.setFooterTextView("查看更多");
                    break;
                case BaseTask.NETWORK:
                    listView.setFooterTextView("网络异常,下拉刷新试试");
                    break;
                case BaseTask.NO_DATA:
                    listView.setFooterTextView("暂无关注的股票");
                    break;
                case BaseTask.FAILURE:
                    listView.setFooterTextView("加载异常了,下拉刷新试试");
                default:
                    break;
            }
        }
        else if (type == loadMoreType)// 加载更多
        {
            // Load-more failures only show a toast and keep existing rows; NO_DATA marks the end
            // of the list in the footer.
            finishLoading();
            switch (flag)
            {
                case BaseTask.SUCCESS:
                    adapter.notifyDataSetChanged();
                    break;
                case BaseTask.NETWORK:
                    Toast.makeText(this, "网络异常了,请稍候再试", Toast.LENGTH_SHORT).show();
                    break;
                case BaseTask.NO_DATA:
                    listView.setFooterTextView("全部数据加载完毕");
                    break;
                case BaseTask.FAILURE:
                    Toast.makeText(this, "加载异常了,请稍候再试", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    }
}

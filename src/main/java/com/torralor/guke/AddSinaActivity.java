/*
 * Lists the user's Sina Weibo follows and lets them invite each one, with a search box that
 * filters the list by nickname. Loading is a two-step chain: an AttentionLoadTask (refresh or
 * load-more) runs first and, on success, a FriendLoadTask follows. Only the second result hides
 * the loading layout and binds the list. Both tasks are handed the shared allAttentions list,
 * while shownAttentions is what the adapter displays and is either that same object or a filtered
 * copy. Results come back through ReceiveData, which branches on the request type passed as the
 * first execute argument.
 */
package com.torralor.guke;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.common.custom.XListView;
import com.torralor.common.util.AppUtils;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.adapter.AttentionAdapter;
import com.torralor.guke.bean.AttentionBean;
import com.torralor.guke.bean.AttentionList;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;
import com.torralor.guke.task.BaseTask;
import com.torralor.guke.task.AttentionLoadTask;
import com.torralor.guke.task.FriendLoadTask;
import com.torralor.guke.task.InviteTask;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description：添加新浪微博好友
 */
public class AddSinaActivity extends BaseActivity implements XListView.IXListViewListener, DataReceiver
{
    private XListView listView;
    private Context appContext;
    AttentionAdapter adapter;
    // 区别不同的请求的标志
    private int refreshType = 0;
    private int loadMoreType = 1;
    private int friendsType = 2;
    private int inviteType = 3;
    private LinearLayout loadingLayout;// 加载中布局
    private LinearLayout refreshLayout;
    private SettingsStore userStore;
    private UserInfo userInfo;// 存储的用户信息
    // 从新浪获取的关注好友
    private AttentionList allAttentions = new AttentionList();
    private EditText searchInput;// 搜索微博好友输入框
    private TextView finishButton;// 完成按钮
    private ImageView clearButton;// 删除文字的按钮
    // 显示在listView的好友列表
    private AttentionList shownAttentions = new AttentionList();
    /**
     * Each load or invite call builds a new task object and overwrites these fields, so only the
     * most recent task of each kind is referenced.
     */
    private AttentionLoadTask loadTask;
    private FriendLoadTask friendTask;
    private InviteTask inviteTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both layouts must define every id looked up below, since the casts and listeners assume
        // the same view types in day and night mode.
        if ("Y".equals(AppUtils.getNightModeFlag(this)))
        {
            setContentView(R.layout.activity_dynamic_friend_add_sina_black);
        }
        else
        {
            setContentView(R.layout.activity_dynamic_friend_add_sina);
        }
        finishButton = (TextView) findViewById(R.id.img_sina_finish);
        finishButton.setOnClickListener(new ActionClickListener());
        userStore = new SettingsStore(getApplicationContext());
        // The stored user info supplies the access token, user id and user name that every task
        // call below reads.
        userInfo = userStore.getUserInfo();

        searchInput = (EditText) findViewById(R.id.edt_friend);
        appContext = getApplicationContext();
        listView = (XListView) findViewById(R.id.listView_sina);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        // 在listView中隐藏原有的分割线
        listView.setDivider(null);
        listView.setPullRefreshEnable(true);
        listView.setOnScrollListener(new SinaListScrollListener(this));

        // The adapter starts over the empty shownAttentions; the loadAttentions call at the end of
        // onCreate fills it through the task chain.
        adapter = new AttentionAdapter(this, shownAttentions, new InviteClickListener());
        listView.setAdapter(adapter);

        searchInput.addTextChangedListener(new SearchWatcher());
        loadingLayout = (LinearLayout) findViewById(R.id.loading_date);
        refreshLayout = (LinearLayout) findViewById(R.id.refresh_data);
        refreshLayout.setOnClickListener(new ActionClickListener());
        clearButton = (ImageView) findViewById(R.id.img_sina_clear);
        clearButton.setOnClickListener(new ActionClickListener());
        loadAttentions();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = false;// 判断是否方法已被处理,true:已经被处理不再向下传递事件
        // Back finishes the activity but leaves flag false, so the method returns false for it;
        // other keys go to the superclass.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
        }
        return flag;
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
    protected void onDestroy()
    {
        // The adapter's cache is cleared before the superclass teardown runs.
        if (adapter != null)
        {
            AppUtils.log("--------------" + getClass().getName() + "清楚缓存");
            adapter.clearCache();
        }
        super.onDestroy();
    }

    // 加载新浪微博好友
    private void loadAttentions()
    {
        // On SUCCESS, ReceiveData continues this refresh with loadFriends rather than ending the
        // loading state itself.
        loadTask = new AttentionLoadTask(this);
        loadTask.execute(refreshType, userInfo.getAccess_token(), userInfo.getUserId(),
                userInfo.getUserName(), allAttentions);
    }

    // 加在更多数据
    private void loadMoreAttentions()
    {
        loadTask = new AttentionLoadTask(this);
        loadTask.execute(loadMoreType, userInfo.getAccess_token(), userInfo.getUserId(),
                userInfo.getUserName(), allAttentions);
    }

    private void loadFriends()
    {
        friendTask = new FriendLoadTask(this);
        // Runs only after an attention load succeeds; its result is the one that ends the loading
        // state and binds allAttentions to the list.
        friendTask.execute(friendsType, userInfo.getUserId(), 1, allAttentions);
    }

    // 刷新Adapter
    private void refreshAdapter()
    {
        // The null path is taken after the clear button drops the adapter, which forces a new
        // adapter over the current shownAttentions; otherwise the existing adapter is just
        // notified.
        if (adapter == null)
        {
            adapter = new AttentionAdapter(this, shownAttentions, new InviteClickListener());
            listView.setAdapter(adapter);
        }
        else
        {
            adapter.notifyDataSetChanged();
        }
    }

    private void invite(String newSinaId, View view, String nickName)
    {
        // The clicked view travels with the request so ReceiveData can re-enable and relabel that
        // exact button when the result arrives.
        inviteTask = new InviteTask(this);
        inviteTask
                .execute(inviteType, userInfo.getUserId(), newSinaId, 1, view, nickName);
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
        // A refresh success keeps the pull-refresh state open until the friends result. Each
        // failure ends it, hides the loading layout and shows the list with a footer message so
        // the user can pull to retry.
        if (type == refreshType)// 刷新
        {
            switch (flag)
            {
                case BaseTask.SUCCESS:
                    loadFriends();
                    break;
                case BaseTask.NETWORK:
                    finishLoading();
                    loadingLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setFooterTextView("网络异常了,下拉刷新试试");
                    break;
                case BaseTask.NO_DATA:
                    finishLoading();
                    loadingLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setFooterTextView("没有获取到关注的好友");
                    break;
                case BaseTask.FAILURE:
                    finishLoading();
                    loadingLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setFooterTextView("网络异常了,下拉刷新试试");
                default:
                    break;
            }
        }
        else if (type == loadMoreType)// 加载更多
        {
            // Load-more failures only show a toast, leaving rows already shown in place. NO_DATA
            // marks the end of the list in the footer.
            switch (flag)
            {
                case BaseTask.SUCCESS:
                    loadFriends();
                    break;
                case BaseTask.NETWORK:
                    finishLoading();
                    Toast.makeText(appContext, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                case BaseTask.NO_DATA:
                    finishLoading();
                    listView.setFooterTextView("全部数据加载完毕");
                    break;
                case BaseTask.FAILURE:
                    finishLoading();
                    Toast.makeText(appContext, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
        else if (type == friendsType)
        {
            // Every friends result ends the loading state and reveals the list, whatever its flag.
            finishLoading();
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            switch (flag)
            {
                case BaseTask.SUCCESS:

                    // Either branch makes shownAttentions the same object as allAttentions, so any
                    // search filter in effect is dropped after a load: an adapter over a search
                    // result is replaced.
                    if (shownAttentions == allAttentions && shownAttentions.getAttentionList().size() > 0)
                    {
                        shownAttentions = allAttentions;
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        shownAttentions = allAttentions;
                        adapter = new AttentionAdapter(this, shownAttentions,
                                new InviteClickListener());
                        listView.setAdapter(adapter);
                    }
                    listView.setFooterTextView("查看更多");
                    break;
                case BaseTask.NETWORK:
                case BaseTask.FAILURE:
                    // NETWORK and FAILURE share one footer message; NO_DATA and any other flag
                    // leave the footer text unchanged.
                    listView.setFooterTextView("网络异常了,下拉刷新试试");
                default:
                    break;
            }

        }
        else if (type == inviteType)
        {
            stopDialog();
            // obj is expected to be the clicked invite button. It is re-enabled before the switch,
            // so every outcome undoes the setClickable(false) done in InviteClickListener.
            Button button = (Button) obj;
            button.setClickable(true);
            switch (flag)
            {
                case BaseTask.SUCCESS:
                    // The tag has the form "id,nickName", so a bean with id 42 and nickname Lee
                    // matches tag "42,Lee", and only the first match is marked. A filtered
                    // shownAttentions holds the same bean objects as allAttentions, so the mark
                    // shows in both lists.
                    for (int i = 0; i < shownAttentions.getAttentionList().size(); i++)
                    {
                        AttentionBean bean = shownAttentions.getAttentionList().get(i);
                        if ((bean.getId() + "," + bean.getNickName()).equals(button.getTag()
                                .toString()))
                        {
                            shownAttentions.getAttentionList().get(i).setInvitee(1);
                            break;
                        }
                    }
                    // The label is set to the same text InviteClickListener checks, so later taps
                    // on this button send nothing.
                    button.setText("已邀请");
                    Toast.makeText(appContext, "邀请成功", Toast.LENGTH_SHORT).show();
                    refreshAdapter();
                    break;
                case BaseTask.NETWORK:
                    Toast.makeText(appContext, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                case BaseTask.NO_DATA:
                    Toast.makeText(appContext, "邀请失败", Toast.LENGTH_SHORT).show();
                    break;
                case BaseTask.FAILURE:
                    Toast.makeText(appContext, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    // 停止刷新,并设置刷新时间
    private void finishLoading()
    {
        // Both pull states are stopped because either a refresh or a load-more may have been
        // running. The current time, in year-month-day hour:minute form, is then stamped as the
        // last refresh time.
        if (listView != null)
        {
            listView.stopRefresh();
            listView.stopLoadMore();
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
            String date = format.format(new Date());
            listView.setRefreshTime(date);
        }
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

    private class SearchWatcher implements TextWatcher
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // The match is a case-sensitive substring test, so typing "Li" keeps "Lily" but drops
            // "lily". An empty text matches every bean but still yields a new list object, not
            // allAttentions itself.
            String name = s.toString();
            shownAttentions = new AttentionList();
            for (AttentionBean bean : allAttentions.getAttentionList())
            {
                if (bean.getNickName().contains(name))
                {
                    shownAttentions.getAttentionList().add(bean);
                }
            }
            // The adapter is replaced on every edit. Because shownAttentions now differs from
            // allAttentions, the next friends success takes the rebinding branch.
            adapter = new AttentionAdapter(AddSinaActivity.this, shownAttentions,
                    new InviteClickListener());
            listView.setAdapter(adapter);
        }
    }

    class InviteClickListener implements android.view.View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Taps that come too quickly after the previous one are ignored.
            if (AppUtils.isFastDoubleClick())
                return;
            Button button = (Button) v;
            // Buttons already labelled as invited do nothing.
            if (!"已邀请".equals(button.getText()))
            {
                // The tag "id,nickName" is split on commas; for "42,Lee" the id is 42 and the name
                // is Lee.
                String toSina = v.getTag().toString();
                showRoundProcessDialog(true);
                invite(toSina.split(",")[0], v, toSina.split(",")[1]);
                // The button stays disabled until ReceiveData handles the invite result.
                v.setClickable(false);
            }
        }
    }

    private class ActionClickListener implements android.view.View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            if (AppUtils.isFastDoubleClick())
                return;
            if (v == refreshLayout)
            {
                // The retry view is swapped for the loading view before the load chain restarts.
                refreshLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadAttentions();
            }
            else if (v == finishButton)
            {
                finish();
            }
            else if (v == clearButton)
            {
                // Clearing the text first fires SearchWatcher, which builds a full copy. Pointing
                // shownAttentions back at allAttentions afterwards, and nulling the adapter so
                // refreshAdapter rebuilds it, must come after that call, or the watcher's copy
                // would win.
                searchInput.setText("");
                shownAttentions = allAttentions;
                adapter = null;
                refreshAdapter();
                hideInput(v);
            }
        }
    }
}

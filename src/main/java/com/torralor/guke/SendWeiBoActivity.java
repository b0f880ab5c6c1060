/*
 * Composes and sends a microblog post, repost or comment, picking its title, options and quoted
 * original from the intent's "flag" value (4 publish, 1 repost, 2 comment). The text box
 * highlights short #topic# tags, counts down from 140 characters, and takes @mentions, stock tags
 * and emoji from the friend picker, the stock search and a 7-column emoji grid. On send, the
 * checked state of the "together" box can turn a repost or comment into sync mode 3; the text and
 * intent ids then go to SendWeiBoTask. ReceiveData gets the outcome, hides the loading overlay
 * and, on success, sets the mode as the activity result and closes.
 */
package com.torralor.guke;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.common.util.AppUtils;
import com.torralor.common.util.DataHelper;
import com.torralor.common.util.ImageUtils;
import com.torralor.common.util.SettingsStore;
import com.torralor.common.util.TextViewFixTouchConsume;
import com.torralor.guke.adapter.EmojiGridAdapter;
import com.torralor.guke.bean.AttentionBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;
import com.torralor.guke.task.BaseTask;
import com.torralor.guke.task.SendWeiBoTask;

import java.util.Map;

/**
 * 发微薄的Activity
 */
public class SendWeiBoActivity extends BaseActivity implements DataReceiver {
    private Context context;
    private UserInfo userInfo;
    private TextView sendButton;
    private TextView backButton;
    private LinearLayout checkLayout;
    private TextView togetherText;
    TextView wordCountText;
    EditText contentEdit;
    private ImageView checkBox;
    private TextView titleText;
    /**
     * Starts true, so a repost or comment is sent in sync mode unless the user unticks the box;
     * publish mode sets it to false in onCreate.
     */
    private boolean checked = true;
    private LinearLayout loadingLayout;
    private LinearLayout atLayout;
    private LinearLayout emojiLayout;
    private LinearLayout stockLayout;
    private ImageView emojiIcon;
    private ImageView atIcon;
    private LinearLayout togetherLayout;
    private SettingsStore userManager;
    private String targetId;
    private SendWeiBoTask sendTask;
    /**
     * Compared with the four mode constants below; the default of 0 matches none of them, so the
     * title and the together layout are left as the layout defines them.
     */
    private int actionType;//操作类型标识
    private String stockCode;//股票代码
    private String stockName;//股票名称
    private String statusId;         //转发微博的id
    private String nickName;         //回复时使用的昵称
    private String tmsgId;       //发表评论时用到
    private LinearLayout replyLayout;      // 被评论微博的布局
    private ImageView replyImage;          // 被评论\转发微博的头像
    private TextViewFixTouchConsume replyContentText;     // 被评论\转发微博的内容
    private TextView replyNameText;        // 被评论\转发微博的作者昵称
    private DataHelper replyPicHelper;
    private InputMethodManager inputMethodManager;
    private int position;                   //微博在列表中的位置
    /**
     * The two request codes tell the friend-picker and stock-search results apart in
     * onActivityResult.
     */
    private int friendRequestCode = 0;
    private int stockRequestCode = 10;
    /**
     * These values are passed to SendWeiBoTask as the send mode and reused as this activity's
     * result codes on success.
     */
    private int repostMode = 1;        //转发
    private int commentMode = 2;       //评论
    private int syncMode = 3;          //同步转发+评论
    private int publishMode = 4;       //发布新微博
    private GridView emojiGrid;        //表情图标的GridView


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A night-mode flag of exactly "Y" picks the dark layout; any other value, including null,
        // uses the normal one.
        if ("Y".equals(AppUtils.getNightModeFlag(this))) {
            setContentView(R.layout.activity_sendweibo_black);
        } else {
            setContentView(R.layout.activity_sendweibo);
        }
        context = this;
        Intent intent = getIntent();
        actionType = intent.getIntExtra("flag", 0);
        stockName = intent.getStringExtra("name");
        stockCode = intent.getStringExtra("code");
        nickName = intent.getStringExtra("nick");
        targetId = intent.getStringExtra("id");
        statusId = intent.getStringExtra("statusId");          // 微博id
        tmsgId = intent.getStringExtra("tmsgId");              // 微博的回复id
        position = intent.getIntExtra("position", -1);        //当前微博在当前队列中所处的位置
        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        userManager = new SettingsStore(getApplicationContext());
        userInfo = userManager.getUserInfo();
        atIcon = (ImageView) findViewById(R.id.send_getAtten);//@图标
        atLayout = (LinearLayout) findViewById(R.id.ll_send_getAtten);//@图标的布局
        atLayout.setOnClickListener(new ButtonClickListener());
        emojiIcon = (ImageView) findViewById(R.id.send_getpic);//表情图标
        emojiLayout = (LinearLayout) findViewById(R.id.ll_send_getpic);//表情图标的布局
        emojiLayout.setOnClickListener(new ButtonClickListener());
        togetherLayout = (LinearLayout) findViewById(R.id.send_together);
        titleText = (TextView) findViewById(R.id.send_txtTitle);
        togetherText = (TextView) findViewById(R.id.send_txtTogether);
        wordCountText = (TextView) findViewById(R.id.send_txt_sendNumber);//字数统计
        contentEdit = (EditText) findViewById(R.id.send_edtText);
        contentEdit.setHintTextColor(Color.BLUE);
        // When opened from a stock, the box is prefilled with the stock name as a #topic#, which
        // highlightTopics then colours if it is short enough.
        if (stockName == null || "".equals(stockName)) {
            contentEdit.setHint("");
        } else {
            contentEdit.setText("#" + stockName + "#");
        }//微博编辑框
        highlightTopics();
        // The counter is set by hand here because WordCountWatcher is only attached afterwards;
        // for a prefilled "#平安银行#" (6 characters) it shows 134.
        int wordCount = 140
                - contentEdit.getText().toString().trim().length();
        wordCountText.setText(String.valueOf(wordCount));
        contentEdit.addTextChangedListener(new WordCountWatcher(this));
        sendButton = (TextView) findViewById(R.id.send_txtDo);
        sendButton.setOnClickListener(new ButtonClickListener());
        backButton = (TextView) findViewById(R.id.send_backBtn);//返回按钮
        backButton.setOnClickListener(new ButtonClickListener());
        loadingLayout = (LinearLayout) findViewById(R.id.loading_date_trans);//正在发布的提示
        checkBox = (ImageView) findViewById(R.id.send_checkbox);
        checkLayout = (LinearLayout) findViewById(R.id.send_checkbox_ll);//复选框图标的布局控件
        checkLayout.setOnClickListener(new ButtonClickListener());
        // Only publish mode hides the together box and clears checked; repost also shows the
        // quoted original post with its author and avatar.
        if (actionType == publishMode) {
            titleText.setText("发布微博");
            togetherLayout.setVisibility(View.GONE);
            checked = false;
        } else if (actionType == repostMode) {
            titleText.setText("转发微博");
            togetherLayout.setVisibility(View.VISIBLE);
            togetherText.setText("同时评论给 " + nickName);
            replyContentText = (TextViewFixTouchConsume) findViewById(R.id.send_replycontent);
            replyNameText = (TextView) findViewById(R.id.send_replyname);
            replyImage = (ImageView) findViewById(R.id.send_replyimg);
            replyLayout = (LinearLayout) findViewById(R.id.send_replyview);
            replyLayout.setVisibility(View.VISIBLE);
            String replyName = intent.getStringExtra("replyName");
            String replyContent = intent.getStringExtra("replyContent");
            String replyPic = intent.getStringExtra("replyPic");
            replyPicHelper = new DataHelper();
            // The avatar is loaded from the cache file for the original picture's local path.
            String localPath = ImageUtils.getLocalPath(replyPic);
            //将已转发过的图片处理显示为cache中的图片
            String temPicPath = replyPicHelper.getCachePath(localPath);
            replyNameText.setText("@" + replyName);
            int textColor = AppUtils.getTextColor(context);
            SpannableString spannableString = AppUtils.formatContent(context, replyContent, textColor);//解析内容中的链接
            replyContentText.setText(spannableString);
            replyContentText.setMovementMethod(TextViewFixTouchConsume.TouchLinkMovement.sharedInstance());
            // createFromPath returns null when no readable image file is there, and then the
            // avatar keeps its layout default.
            Drawable replyDrawable = Drawable.createFromPath(temPicPath);
            if (replyDrawable != null) {
                replyImage.setBackgroundDrawable(replyDrawable);
            }

        } else if (actionType == commentMode) {
            titleText.setText("发表评论");
            togetherLayout.setVisibility(View.VISIBLE);
            togetherText.setText("同时转发到我的微博");
        }
        //股票的按钮
        stockLayout = (LinearLayout) findViewById(R.id.ll_send_getStock);
        stockLayout.setOnClickListener(new ButtonClickListener());
        // Runs last because the adapter needs contentEdit; emojiGrid must be set before onKeyDown
        // or a click on the emoji button uses it.
        initGridView();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * 能够高亮显示# #中的内容
     */
    private void highlightTopics() {
        // Rebuilds the whole text as a new SpannableString, so colouring added by earlier calls is
        // dropped and only the current # pairs are coloured.
        String content = contentEdit.getText().toString();
        SpannableString highlighted = new SpannableString(content);
        // searchFrom starts at -1 so the first searchFrom++ searches from index 0. After each pair,
        // searchFrom is set to the second '#' and the next searchFrom++ searches past it. Marks are
        // therefore paired left to right and never reused.
        int searchFrom = -1;
        while (true) {
            searchFrom++;
            int first = content.indexOf("#", searchFrom);
            if (first == -1) {
                break;
            }
            int second = content.indexOf("#", first + 1);
            // 下一轮从第二个#之后继续查找
            searchFrom = second;
            if (second == -1) {
                break;
            } else if (second - first < 7) {
                ForegroundColorSpan blue = new ForegroundColorSpan(
                        Color.BLUE);
                highlighted.setSpan(blue, first, second + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Putting the text back moves the caret, so it is set to the end to keep typing after the
        // appended text.
        contentEdit.setText(highlighted);
        contentEdit.setSelection(contentEdit.length());
        contentEdit.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open emoji grid and restores the smile icon; only a second Back
        // finishes. Either way false is returned and super is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (emojiGrid.getVisibility() == View.VISIBLE) {
                emojiGrid.setVisibility(View.GONE);
                emojiIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.smile));
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked. Names come from the shared AppUtils.selectedFriends map,
        // whose values must be AttentionBean; the map is cleared once they are appended.
        if (requestCode == friendRequestCode) {
            // The shared map is also cleared after a successful send in ReceiveData.
            if (AppUtils.selectedFriends.size() > 0) {
                Map<String, AttentionBean> selected = AppUtils.selectedFriends;
                StringBuffer nameBuff = new StringBuffer();
                for (Map.Entry<String, AttentionBean> me : selected.entrySet()) {
                    // Names are appended as "@nick " after any existing text; the space ends
                    // the mention.
                    nameBuff.append(
                            "@" + me.getValue().getNickName() + " ");
                }
                String content = contentEdit.getText().toString();
                content = content + nameBuff.toString();
                contentEdit.setText(content);
                highlightTopics();
                AppUtils.selectedFriends.clear();
            }
        } else if (requestCode == stockRequestCode) {
            // Only a RESULT_OK return is used; the picked name is appended as a #topic# at the end
            // of the text, and data must then carry a "stock" extra.
            if (resultCode == RESULT_OK) {
                String name = data.getExtras().getString("stock");
                contentEdit.append("#" + name + "#");
                contentEdit.setSelection(contentEdit.length());
                highlightTopics();
            }
        }
    }

    /**
     * 事件监听器的代理类
     * 主要处理一些与用户交互的事件
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicks for which AppUtils.isFastDoubleClick() returns true are dropped, so one tap
            // cannot start two sends or two pickers.
            if (!AppUtils.isFastDoubleClick()) {
                if (v == atLayout) {
                    Intent intent = new Intent(SendWeiBoActivity.this,
                            MyFriendActivity.class);
                    startActivityForResult(intent, friendRequestCode);
                } else if (v == emojiLayout) {
                    // The emoji grid and the soft keyboard are swapped: showing the grid hides the
                    // keyboard and changes the icon to a keyboard; hiding it refocuses the text
                    // box and opens the keyboard again.
                    if (emojiGrid.getVisibility() == View.VISIBLE) {
                        emojiIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.smile));
                        emojiGrid.setVisibility(View.GONE);
                        contentEdit.requestFocus();
                        // 打开软键盘
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        emojiIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.keybord));
                        emojiGrid.setVisibility(View.VISIBLE);
                        // 隐藏软键盘
                        inputMethodManager.hideSoftInputFromWindow(contentEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } else if (v == sendButton) {
                    int mode = actionType;
                    // The empty and length checks run for publish, comment and any ticked box; a
                    // plain repost with the box cleared skips both and is sent as typed.
                    if (checked || actionType == publishMode || actionType == commentMode) {
                        String send_content = contentEdit.getText().toString();
                        // Whitespace-only text counts as empty.
                        if ("".equals(send_content.trim())) {
                            Toast.makeText(context, "抱歉,内容不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Counted the same way as the live counter, on trimmed text, so leading or
                        // trailing spaces do not count against the 140 limit.
                        int count = 140
                                - contentEdit.getText().toString().trim().length();
                        if (count < 0) {
                            Toast.makeText(context, "抱歉,内容长度超过了限制",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // A ticked box overrides the mode: a repost (1) or comment (2) is sent as sync
                    // (3); publish mode cannot get here with checked true unless the user ticks
                    // the hidden box's layout.
                    if (checked) {
                        mode = syncMode;
                    }
                    // The overlay stays up until ReceiveData hides it.
                    loadingLayout.setVisibility(View.VISIBLE);
                    sendTask = new SendWeiBoTask(SendWeiBoActivity.this);
                    sendTask.execute(mode, userInfo.getUserId(), contentEdit.getText().toString(),
                            targetId, stockCode, stockName, statusId, tmsgId);
                    hideInput(v);
                } else if (v == backButton) {
                    finish();
                } else if (v == checkLayout) {
                    // The drawable follows the flag: "check" when cleared, "checked" when ticked.
                    if (checked) {
                        checked = false;
                        checkBox.setBackgroundResource(R.drawable.check);
                    } else {
                        checkBox.setBackgroundResource(R.drawable.checked);
                        checked = true;
                    }
                } else if (v == stockLayout) {
                    Intent intent = new Intent(SendWeiBoActivity.this,
                            SearchStockActivity.class);
                    startActivityForResult(intent, stockRequestCode);
                }
            }
        }

    }

    @Override
    public void ReceiveData(int resultCode, int mode, Object data) {
        // The loading overlay is hidden for every outcome, including result codes not listed below.
        loadingLayout.setVisibility(View.GONE);
        // A NO_DATA or FAILURE result gives the same "send failed" toast; only SUCCESS closes the
        // screen, so after a failure the text stays for another try.
        switch (resultCode) {
            case BaseTask.SUCCESS:
                AppUtils.selectedFriends.clear();
                Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT)
                        .show();
                // If the callback's mode matches one of the four constants, that value becomes the
                // result code, e.g. 3 for a ticked repost; any other mode finishes without setting
                // a result.
                if (mode == publishMode) {
                    setResult(publishMode);
                } else if (mode == repostMode) {
                    setResult(repostMode);
                } else if (mode == syncMode) {
                    setResult(syncMode);
                } else if (mode == commentMode) {
                    setResult(commentMode);
                }
                finish();
                break;
            case BaseTask.NETWORK:
                Toast.makeText(context, "网络异常,请稍后再试", Toast.LENGTH_SHORT)
                        .show();
                break;
            case BaseTask.NO_DATA:
            case BaseTask.FAILURE:
                Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 初始化表情的GridView
     */
    public void initGridView() {
        // The adapter gets contentEdit so a tapped emoji can be put into the text box; the grid is
        // shown only through the emoji button.
        emojiGrid = (GridView) findViewById(R.id.views);
        emojiGrid.setAdapter(new EmojiGridAdapter(this, contentEdit));
        emojiGrid.setNumColumns(7);
        emojiGrid.setHorizontalSpacing(20);
        emojiGrid.setVerticalSpacing(20);
        emojiGrid.setSelector(R.anim.grid_light);
    }
}

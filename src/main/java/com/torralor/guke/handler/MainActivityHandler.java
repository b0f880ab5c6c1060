/*
 * Handles messages from MainActivity's background work on the handler's Looper and updates that
 * activity's list screen. For SUCCESS, the FromThread int in the data Bundle picks the step:
 * FROMINIT builds the UI from the bundle, UPDATE_ADVISE refreshes the advert entries, and a
 * finished move or delete closes the dialog and reloads the current page. NETWORK and FAIL both
 * switch to the no-data view.
 */
package com.torralor.guke.handler;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.torralor.common.util.Utils;
import com.torralor.guke.MainActivity;

/**
 * <b>类标题：</b><br/>
 * <b>类功能描述：</b>MainActivity对应的Handler
 */
public final class MainActivityHandler extends BaseHandler<MainActivity> {
    
    /**
     * <b>常量</b><br/>
     * <b>功能描述：</b>从网络加载
     */
    public static final int FROMINIT = 0;
    
    /**
     * <b>常量</b><br/>
     * <b>功能描述：</b>从移动操作之后
     */
    public static final int FROMMOVE  = 1;
    
    /**
     * <b>常量</b><br/>
     * <b>功能描述：</b>从删除操作之后
     */
    public static final int FROMDELETE   = 2;
    /**
     * 
     * <b>常量</b><br/>
     * <b>功能描述：</b>广告条目更新
     */
    public static final int UPDATE_ADVISE = 3;
    
    /**
     * 构造函数的简要说明
     * @param mainActivity MainActivity对象
     * @param loop Looper对象
     */
    public MainActivityHandler(MainActivity mainActivity, Looper loop) {
        super(mainActivity, loop);
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        // A missing FromThread reads as 0 and is handled as FROMINIT.
        final int fromThread = bundle.getInt("FromThread");
        if (msg.what == Utils.SUCCESS) {
            if (fromThread == FROMINIT) {
                activity.initMainUI(bundle);
            } else if (fromThread == FROMMOVE) {
                activity.stopDialog();
                activity.refreshCurrentPage(false);
            } else if (fromThread == FROMDELETE) {
                activity.stopDialog();
                activity.refreshCurrentPage(false);
            } else if (fromThread == UPDATE_ADVISE) {
                activity.updateAdvise(bundle);
            }
        } else if (msg.what == Utils.NETWORK) {
            // The network error is reported first, then the no-data view is shown, and the dialog
            // is closed last.
            activity.networkExption();
            activity.noneDataUi(true);
            activity.stopDialog();
        } else if (msg.what == Utils.FAIL) {
            // FAIL shows no message here, only the empty view and a closed dialog.
            activity.noneDataUi(true);
            activity.stopDialog();
        } else {
            super.handleMessage(msg);
        }
    }

}

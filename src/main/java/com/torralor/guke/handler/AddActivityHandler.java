/*
 * Turns results that AddActivity's background work posts to this Looper into UI calls on that
 * activity. Each message has a what code for the outcome and a FromThread int in its data Bundle
 * naming the operation: FROMINIT builds the screen from the bundle, and FROMADD reports an add.
 * Network and failure codes close the progress dialog before telling the user, and unknown codes
 * go to the base Handler.
 */
package com.torralor.guke.handler;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.torralor.common.network.ReturnInfo;
import com.torralor.common.util.Utils;
import com.torralor.guke.AddActivity;
import com.torralor.guke.R;

import org.apache.commons.lang.StringUtils;

/**
 * <b>类标题：</b><br/>
 * <b>类功能描述：</b>AddActivity对应的Handler
 */
public final class AddActivityHandler extends BaseHandler<AddActivity>{
    
    /**
     * <b>常量</b><br/>
     * <b>功能描述：</b>初始化界面
     */
    public static final int FROMINIT = 0;
    
    /**
     * <b>常量</b><br/>
     * <b>功能描述：</b>从添加操作
     */
    public static final int FROMADD  = 1;
    
    /**
     * 构造函数的简要说明
     * @param addActivity AddActivity对象
     * @param loop Looper对象
     */
    public AddActivityHandler(AddActivity addActivity, Looper loop) {
        super(addActivity, loop);
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        // Bundle.getInt returns 0 when the key is absent, so a message without FromThread is
        // handled as FROMINIT.
        final int fromThread = bundle.getInt("FromThread");
        if (msg.what == Utils.SUCCESS) {
            if (fromThread == FROMINIT) {
                activity.initMainUI(bundle);
            } else if (fromThread == FROMADD) {
                ReturnInfo returnInfo = (ReturnInfo)bundle.getSerializable("result");
                // A null result drops to the error path below; trimToEmpty turns a null code into
                // "" so it fails the check, while " 000 " still passes.
                if (returnInfo != null) {
                    // Only an add the server confirms ("000") marks the row as added.
                    if (StringUtils.trimToEmpty(returnInfo.getErrorno()).equals("000")) {
                        activity.promptDialogBox(returnInfo.getErrormsg());
                        activity.afterAdd(bundle);
                        // Returning here skips the stopDialog and error prompt that the other two
                        // FROMADD outcomes reach.
                        return;
                    }
                }
                activity.stopDialog();
                // With no result object, the ServerError string resource is shown in place of a
                // server message.
                activity.promptDialogBox(returnInfo != null ? returnInfo.getErrormsg() : activity.getString(R.string.ServerError));
            }
        } else if (msg.what == Utils.NETWORK) {
            activity.stopDialog();
            activity.networkExption();
        } else if (msg.what == Utils.FAIL) {
            activity.stopDialog();
            activity.promptDialogBox("执行出错");
        } else {
            super.handleMessage(msg);
        }
    }

}

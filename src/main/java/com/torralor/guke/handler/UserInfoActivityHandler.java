/*
 * Binds a Handler to UserInfoActivity on the given Looper, but its handleMessage override is
 * empty, so every message posted to it is dropped.
 */
package com.torralor.guke.handler;

import android.os.Looper;
import android.os.Message;

import com.torralor.guke.UserInfoActivity;

/**
 * <b>类标题：</b><br/>
 * <b>类功能描述：</b>UserInfoActivity对应的Handler
 */
public final class UserInfoActivityHandler extends BaseHandler<UserInfoActivity> {
    
    /**
     * 构造函数的简要说明
     * @param userInfoActivity UserInfoActivity对象
     * 
     * @param loop Looper对象
     */
    public UserInfoActivityHandler(UserInfoActivity userInfoActivity, Looper loop) {
        // Only stores the activity and Looper through BaseHandler; the handler adds no behaviour
        // of its own.
        super(userInfoActivity, loop);
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
    }

}

package com.torralor.guke.handler;

import android.os.Handler;
import android.os.Looper;

import com.torralor.guke.BaseActivity;

/**
 * <b>类标题：</b><br/>
 * <b>类功能描述：</b>Handler的基类
 */
public abstract class BaseHandler<A extends BaseActivity> extends Handler {
    
    /**
     * <b>变量</b><br/>
     * <b>功能描述：</b>Activity对象
     */
    protected A activity;
    
    /**
     * 构造函数的简要说明
     * @param activity Activity对象
     * @param loop Looper对象
     */
    public BaseHandler(A activity, Looper loop) {
        // Every subclass handles its messages on this looper's thread and calls the activity from
        // there.
        super(loop);
        // Kept for the handler's whole lifetime.
        this.activity = activity;
    }
}

package com.torralor.guke.thread;

import com.torralor.guke.UserInfoActivity;
import com.torralor.guke.handler.UserInfoActivityHandler;

/**
 * 古客个人资料
 * 
 */
public final class UserInfoActivityThreads extends
		BaseThreadFactory<UserInfoActivity, UserInfoActivityHandler> {

}

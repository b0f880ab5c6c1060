/*
 * Loads the del_down view animation from resources, returning a new Animation for the given
 * context on each call.
 */
package com.torralor.common.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torralor.guke.R;

public class Animations {
	
	Animation DelDown;// 删除的动画
	Animation DelUp;// 删除的动画
	
	public Animation getDownAnimation(Context context) {
		return AnimationUtils.loadAnimation(context,
				R.anim.del_down);
	}

}

/*
 * A TextView and its movement method that together let taps on links inside the text be handled
 * while other touches can pass through to parent views. When TouchLinkMovement is the widget's
 * movement method, it sets touchConsumed on the widget whenever a down or up lands on a
 * ClickableSpan. onTouchEvent clears the flag before calling super, which runs the movement
 * method. While consumeEnabled is on, it then reports only that flag. The order matters: resetting
 * after super would wipe the flag that the movement method just set.
 */
package com.torralor.common.util;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewFixTouchConsume extends TextView {
	/**
	 * Set to true only by TouchLinkMovement during super.onTouchEvent, when the touch hits a link.
	 */
	boolean touchConsumed;
	/**
	 * Defaults to true; when false the widget returns the normal TextView result instead of the
	 * link-hit flag.
	 */
	boolean consumeEnabled = true;

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cleared on every event so a link hit from an earlier event cannot make a later touch
		// count as consumed.
		touchConsumed = false;
		boolean superResult = super.onTouchEvent(event);
		// With consumeEnabled on, a touch on plain text returns false even if TextView handled it,
		// so the parent view also gets the event.
		return consumeEnabled ? touchConsumed : superResult;
	}
	/**
	 * 显示html文本
	 */
	public void setTextViewHTML(String html){  
		Spanned spanned= Html.fromHtml(html);  
		// Copying into a SpannableStringBuilder gives editable spans, which the movement method
		// needs to set and remove the link selection.
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(spanned);  
		this.setText(stringBuilder);  
	}  
	public static class TouchLinkMovement extends LinkMovementMethod{
		static TouchLinkMovement sharedInstance;

		public static MovementMethod getMovementMethod() {
			return sharedInstance();
		}

		public static TouchLinkMovement sharedInstance() {
			// Created on first call and then reused; the class keeps no per-widget state, so one
			// instance can serve every TextView.
			if(sharedInstance == null) sharedInstance = new TouchLinkMovement();
			return sharedInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			  boolean result = false;
			  int action = event.getAction();
		 
		        // Only down and up are hit-tested against links; move and cancel go straight to
		        // Touch in the else branch below.
		        if (action == MotionEvent.ACTION_UP ||
		            action == MotionEvent.ACTION_DOWN) {
		 
		            int x = (int) event.getX();
		            int y = (int) event.getY();
		 
		            // Turns view coordinates into layout coordinates: a touch at x=50 with 10 px
		            // of left padding and scrollX 0 gives x=40.
		            x -= widget.getTotalPaddingLeft();
		            y -= widget.getTotalPaddingTop();
		 
		            x += widget.getScrollX();
		            y += widget.getScrollY();
		 
		            Layout layout = widget.getLayout();
		            int line = layout.getLineForVertical(y);
		            int off = layout.getOffsetForHorizontal(line, x);
		 
		            // A zero-length range returns every ClickableSpan that covers the touched
		            // character; only the first one is used.
		            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
		 
		            if (link.length != 0) {
		                // The click fires on up, and down only highlights the link's text range.
		                if (action == MotionEvent.ACTION_UP) {
		                    link[0].onClick(widget);
		                } else if (action == MotionEvent.ACTION_DOWN) {
		                    Selection.setSelection(buffer,
		                                           buffer.getSpanStart(link[0]),
		                                           buffer.getSpanEnd(link[0]));
		                }
		                result = true;
		                if(widget instanceof TextViewFixTouchConsume) {
		                    ((TextViewFixTouchConsume)widget).touchConsumed=true;
		                }
		            } else {
		                // Outside a link the highlight is cleared and Touch handles scrolling, but
		                // result stays false so the touch is not reported as consumed.
		                Selection.removeSelection(buffer);
		                Touch.onTouchEvent(widget, buffer, event);
		            }
		        } else {
		            result= Touch.onTouchEvent(widget, buffer, event);
		        }
		         
		        return result;
		}
	}
}

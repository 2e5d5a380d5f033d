/*
 * Decides for each gesture whether the scroll view takes the touch, by comparing the total
 * horizontal and vertical travel since the finger went down.
 */
package com.velritix.family.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 自定义ScrollView，横向滑动为主时不拦截触摸事件，交给子视图处理
 */
public class VerticalScrollView extends ScrollView
{

    /**
     * Height of the first child; the view must have one.
     */
    protected int getTotalHeigh()
    {
        return this.getChildAt(0).getHeight();
    }

	private float totalDeltaX;
	private float totalDeltaY;
	private float lastX;
	private float lastY;

	public VerticalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// The totals restart with each new gesture.
			totalDeltaY = 0;
			totalDeltaX = 0;
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			float y = event.getY();

			float deltaX = Math.abs(x - lastX);
			float deltaY = Math.abs(y - lastY);

			totalDeltaX += deltaX;
			totalDeltaY += deltaY;

			lastX = x;
			lastY = y;

			// Moves of (5,2) then (3,4) total 8 across against 6 down, so the child keeps the
			// events. Otherwise ScrollView's own interception decides.
			if (totalDeltaX > totalDeltaY)
			{
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

}

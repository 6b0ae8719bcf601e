/*
 * Sorts each drag into one mode, held in doWhat until the next onDown. Once a vertical step has
 * fired, horizontal steps are ignored, and once a seek has fired, vertical steps are ignored.
 * Thresholds come from the shared static landParams, which the constructor fills from the screen
 * profile.
 */
package org.welvavia.com.listener;

import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.msg.MessageID;

/**
 * Turns drags on the player surface into handler messages. Vertical drags send the volume and
 * brightness gestures, horizontal drags send forward or backward with a seek amount. The owner
 * must pass raw events to onTouch so that a gesture gets finished.
 */
public class ScreenGestureDetectorListener extends GestureDetector.SimpleOnGestureListener implements MessageID, GestureDetectorParams {

	private Handler mHandler;
	/**
	 * Counts the scroll steps since onDown that passed the threshold; the first two are dropped,
	 * so messages start on the third.
	 */
	private int scrollStepCount;
	/**
	 * Current mode: DEFAULT, UPDATE_VOLUMN for volume or brightness, or the message ID of the last
	 * forward or backward seek.
	 */
	private int doWhat;
	private int startX;
	/**
	 * Upward distance from the start point at the last vertical step, compared with the new one to
	 * choose up or down.
	 */
	private float mDistance;
	/**
	 * False by default, so onScroll and onShowPress do nothing until setEnable(true).
	 */
	boolean enable;
	/**
	 * Raw Y of the last vertical step; it changes only together with doWhat becoming
	 * UPDATE_VOLUMN.
	 */
	public float onScrollDistance;	
	/**
	 * Last seek amount, sent again with arg2 = 1 when the finger lifts.
	 */
	private int mSeekTo;
	
	public ScreenGestureDetectorListener(Handler mhandler) {
		super();
		this.mHandler = mhandler;
		initParams();
	}


	@Override
	public boolean onDoubleTap(MotionEvent e) {		
		return super.onDoubleTap(e);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Resets per-gesture state. startX later decides which half a vertical drag belongs to.
		onScrollDistance = 0;
		mDistance = 0;
		scrollStepCount = 0;
		doWhat = DEFAULT;
		startX = (int) e.getRawX();
		return super.onDown(e);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		super.onLongPress(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (!enable) 
			return false;
		
		if (e1 == null || e2 ==null) 
			return false;
		
		if( Build.VERSION.SDK_INT >= 8 && e1.getPointerCount() > 1) //多点触控不做手势处理
			return true;
		
		//如果为上下
		if (Math.abs(e1.getRawY() - e2.getRawY()) > Math.abs(e1.getRawX() - e2.getRawX())) {
			// A step needs more than landParams[1] of Y movement since the last step (measured
			// from 0 right after onDown), and it is skipped once a seek has started.
			if (Math.abs(e2.getRawY() - onScrollDistance) > landParams[1] && doWhat != MSG_GESTURE_FORWARD && doWhat != MSG_GESTURE_BACKWARD) {
				scrollStepCount ++;
				if (scrollStepCount < 3) 
					return false;
				
				// Up or down follows whether the upward distance grew since the last step, not the
				// overall direction. For example, start at 500 with the last step at 460
				// (mDistance 40), now at 480 gives 20 < 40, so DOWN. The right half, where startX
				// times two exceeds screen_height, drives volume and the left half drives
				// brightness.
				if (e1.getRawY() > e2.getRawY()) {
					if (startX * 2 > WelvaViaApplication.mProfile.screen_height) {
						mHandler.obtainMessage(mDistance > e1.getRawY() - e2.getRawY() ? MSG_GESTURE_VOLUME_DOWN : MSG_GESTURE_VOLUME_UP, 1,0).sendToTarget();
					} else {
						mHandler.obtainMessage(mDistance > e1.getRawY() - e2.getRawY() ? MSG_GESTURE_BRIGHTNESS_DOWN : MSG_GESTURE_BRIGHTNESS_UP , 1,0).sendToTarget();
					}
				} else {
					if (startX * 2 > WelvaViaApplication.mProfile.screen_height) {
						mHandler.obtainMessage(mDistance < e1.getRawY() - e2.getRawY() ? MSG_GESTURE_VOLUME_UP : MSG_GESTURE_VOLUME_DOWN, 1,0).sendToTarget();
					} else {
						mHandler.obtainMessage(mDistance < e1.getRawY() - e2.getRawY() ? MSG_GESTURE_BRIGHTNESS_UP : MSG_GESTURE_BRIGHTNESS_DOWN, 1,0).sendToTarget();
					}
				}
				onScrollDistance = e2.getRawY();
				mDistance = e1.getRawY() - e2.getRawY();
				// UPDATE_VOLUMN also covers brightness; it blocks horizontal steps until the next
				// onDown.
				doWhat = UPDATE_VOLUMN;				
			}
		} 
		else {	
			// 如果为左右
			if (Math.abs(e2.getRawX() - onScrollDistance) > landParams[0] && doWhat != UPDATE_VOLUMN ) {
				// onScrollDistance is 0 on this path, because it is only set together with
				// UPDATE_VOLUMN, which the test above excludes. So the test compares e2's raw X
				// itself with landParams[0].
				scrollStepCount ++;
				if (scrollStepCount < 3) {
					return false;
				}
				
				// With landParams[0] = 9, a 300 px drag gives 33, and a 700 px drag gives 77,
				// which is then cut to SEEK_TIME, 60.
				mSeekTo = (int) Math.abs(e1.getRawX() - e2.getRawX()) / landParams[0];
				
				mSeekTo = mSeekTo > SEEK_TIME ? SEEK_TIME : mSeekTo;
				
				if (e1.getRawX() > e2.getRawX()) {								 					
					mHandler.obtainMessage(MSG_GESTURE_BACKWARD, mSeekTo,0).sendToTarget();
					doWhat = MSG_GESTURE_BACKWARD;
				} else {					
					mHandler.obtainMessage(MSG_GESTURE_FORWARD, mSeekTo,0).sendToTarget();
					doWhat = MSG_GESTURE_FORWARD;
				}
			}
		}
		
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public void onShowPress(MotionEvent e) {
		if (enable) {
			super.onShowPress(e);
		} 
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {		
		// A tap sends MSG_SHOW_OR_HIDDEN_PANEL only when no scroll action happened since onDown.
		if(mHandler != null && doWhat == DEFAULT){
			mHandler.sendEmptyMessage(MSG_SHOW_OR_HIDDEN_PANEL);
		}
		return super.onSingleTapUp(e);
	}


	/**
	 * The owner must pass each raw event here; only ACTION_UP is acted on, and the event is always
	 * reported as consumed.
	 */
	public boolean onTouch(MotionEvent event) {
		switch (event.getAction()) {			
		case MotionEvent.ACTION_UP:
			if (doWhat == MSG_GESTURE_BACKWARD || doWhat == MSG_GESTURE_FORWARD) {
				// On release, the last seek is repeated with arg2 = 1, and MSG_HIDDEN_GESTURE_LAYOUT
				// follows one second later.
				mHandler.obtainMessage(doWhat, mSeekTo,1).sendToTarget();
				mHandler.sendEmptyMessageDelayed(MSG_HIDDEN_GESTURE_LAYOUT, 1000);
			} else if (doWhat == UPDATE_VOLUMN)
				mHandler.sendEmptyMessageDelayed(MSG_HIDDEN_GESTURE_LAYOUT, 1000);
			break;
		}
		return true;
	}

	public void setEnable(boolean enable){
		this.enable = enable;
	}
	
	/**
	 * Only landParams is read in this class, and every instance shares and rewrites the static
	 * arrays. porParams[2] ends as screen_width/100. For example, screen_height 1080 and
	 * screen_width 1920 give landParams 9 and 19.
	 */
	@Override
	public void initParams() {
		porParams[0] = WelvaViaApplication.mProfile.screen_width/120; 
		porParams[1] = porParams[2] = WelvaViaApplication.mProfile.heightWithOutStatus*3/800;
		landParams[0] = WelvaViaApplication.mProfile.screen_height/120;
		landParams[1] = porParams[2] = WelvaViaApplication.mProfile.screen_width/100;
	}
}

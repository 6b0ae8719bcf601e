package org.welvavia.com.view.swipelistview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.welvavia.com.R;

/**
 * A ListView whose rows open to show their back view, the row's btn_delete, which stays
 * INVISIBLE while the row is closed. A tap on a closed row calls onClickFrontView; a long press
 * or a sideways swipe opens the row; a tap on the open row's back view calls onClickBackView,
 * and a tap elsewhere closes it. One row is open at a time.
 */
public class SwipeListView extends ListView {
    private static final int SWIPE_MODE_NONE = 0;
    private static final int SWIPE_MODE_BOTH = 1;
    private static final int SWIPE_MODE_RIGHT = 2;
    private static final int SWIPE_MODE_LEFT = 3;

    private int mSwipeMode = SWIPE_MODE_BOTH;
    private boolean mSwipeOpenOnLongPress = true;
    private long mAnimationTime;
    private SwipeListViewListener mSwipeListViewListener;

    private int mOpenedPosition = INVALID_POSITION;
    private boolean mOpenedToRight;

    private float mDownX, mDownY;
    private boolean mSwiping;
    private final int mTouchSlop;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mAnimationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOpenedPosition == INVALID_POSITION) {
                    if (mSwipeListViewListener != null) {
                        mSwipeListViewListener.onClickFrontView(position);
                    }
                } else if (position == mOpenedPosition && isOnBackView(view)) {
                    if (mSwipeListViewListener != null) {
                        mSwipeListViewListener.onClickBackView(position);
                    }
                } else {
                    closeOpenedItem();
                }
            }
        });
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mSwipeOpenOnLongPress) {
                    return false;
                }
                openItem(position, false);
                return true;
            }
        });
    }

    /**
     * 0 none, 1 both, 2 right, 3 left: the directions a swipe opens a row in.
     */
    public void setSwipeMode(int swipeMode) {
        mSwipeMode = swipeMode;
    }

    /**
     * Rows only reveal their back view, so the action is always "reveal".
     */
    public void setSwipeActionLeft(int swipeActionLeft) {
    }

    public void setSwipeActionRight(int swipeActionRight) {
    }

    /**
     * The back view shows in place (the row does not move), so no offset is needed.
     */
    public void setOffsetLeft(float offsetLeft) {
    }

    public void setOffsetRight(float offsetRight) {
    }

    public void setAnimationTime(long animationTime) {
        mAnimationTime = animationTime;
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        mSwipeOpenOnLongPress = swipeOpenOnLongPress;
    }

    public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
        mSwipeListViewListener = swipeListViewListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenedPosition = INVALID_POSITION;
        super.setAdapter(adapter);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        updateBackViews();
    }

    /**
     * Recycled rows show their back view only at the open position.
     */
    private void updateBackViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View back = getChildAt(i).findViewById(R.id.btn_delete);
            if (back != null) {
                back.setVisibility(getFirstVisiblePosition() + i == mOpenedPosition ? VISIBLE : INVISIBLE);
            }
        }
    }

    private void openItem(int position, boolean toRight) {
        closeOpenedItem();
        if (position == INVALID_POSITION) {
            return;
        }
        mOpenedPosition = position;
        mOpenedToRight = toRight;
        View row = getChildAt(position - getFirstVisiblePosition());
        View back = row == null ? null : row.findViewById(R.id.btn_delete);
        if (back != null) {
            back.setVisibility(VISIBLE);
            // The back view slides in from the side the row was swiped from.
            back.setTranslationX(toRight ? -back.getWidth() : back.getWidth());
            back.animate().translationX(0).setDuration(mAnimationTime);
        }
        if (mSwipeListViewListener != null) {
            mSwipeListViewListener.onOpened(position, toRight);
        }
    }

    private void closeOpenedItem() {
        if (mOpenedPosition == INVALID_POSITION) {
            return;
        }
        int position = mOpenedPosition;
        mOpenedPosition = INVALID_POSITION;
        updateBackViews();
        if (mSwipeListViewListener != null) {
            mSwipeListViewListener.onClosed(position, mOpenedToRight);
        }
    }

    /**
     * Whether the last touch went down on the row's back view.
     */
    private boolean isOnBackView(View row) {
        View back = row.findViewById(R.id.btn_delete);
        if (back == null || back.getVisibility() != VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        back.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(back, rect);
        return rect.contains((int) mDownX, (int) mDownY);
    }

    /**
     * Follows a gesture; true once it has become a sideways swipe, which then belongs to this
     * list instead of its rows. On release the swipe opens the row it started on, or closes the
     * open row when it went the other way.
     */
    private boolean checkSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mSwiping && mSwipeMode != SWIPE_MODE_NONE && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    // Drops the pending tap and long press of the list.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSwiping) {
                    mSwiping = false;
                    boolean toRight = ev.getX() > mDownX;
                    int position = pointToPosition((int) mDownX, (int) mDownY);
                    boolean opens = mSwipeMode == SWIPE_MODE_BOTH
                            || mSwipeMode == (toRight ? SWIPE_MODE_RIGHT : SWIPE_MODE_LEFT);
                    if (opens && position != mOpenedPosition) {
                        openItem(position, toRight);
                    } else {
                        closeOpenedItem();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mSwiping = false;
                break;
        }
        return mSwiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return checkSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return checkSwipe(ev) || super.onTouchEvent(ev);
    }
}

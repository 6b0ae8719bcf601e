package org.welvavia.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 本地/在线 两态开关。选中时滑块在左（本地），未选中时在右（在线）。
 * setChecked 只改变显示；点击翻转状态并通知监听者。
 */
public class SwitchView extends View {

	private boolean mChecked;

	private OnCheckedChangeListener mOnCheckedChangeListener;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF mRect = new RectF();

	public interface OnCheckedChangeListener {
		public void onCheckedChanged(boolean isChecked);
	}

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	@Override
	public boolean performClick() {
		mChecked = !mChecked;
		invalidate();
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(mChecked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (96 * density), widthMeasureSpec),
				resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float r = h / 2;
		mPaint.setColor(0xff555555);
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		// 滑块
		mPaint.setColor(0xffe04040);
		if (mChecked) {
			mRect.set(0, 0, w / 2, h);
		} else {
			mRect.set(w / 2, 0, w, h);
		}
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(h * 0.45f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		float y = r - (mPaint.descent() + mPaint.ascent()) / 2;
		canvas.drawText("本地", w / 4, y, mPaint);
		canvas.drawText("在线", w * 3 / 4, y, mPaint);
	}
}

/*
 * Vertical volume slider that starts at the player's current volume, or at 0 when
 * PlayTools.getSlience() is true, and forwards each progress change to an optional
 * VerticalSeekBarChangeListener. Both constructors run init(), which sets the range before the
 * starting progress and installs the seek bar listener that keeps mCurrentVolume in step. Callers
 * can push a volume in from outside with updateVolume.
 */
package org.welvavia.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.utils.PlayTools;

/**
 * Volume slider whose progress range is 0 to WelvaViaApplication.MAX_VOLUME.
 */
public class SoundVerticalBar extends VerticalSeekBar{

	/**
	 * Last volume the bar has seen, whether from init, updateVolume or a progress change.
	 */
	private int mCurrentVolume;
	
	private VerticalSeekBarChangeListener mVerticalSeekBarChangeListener;
	
	public SoundVerticalBar(Context context) {
		super(context);
		init();
	}

	public SoundVerticalBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		if (!PlayTools.getSlience()) {
			mCurrentVolume = PlayTools.getCurrentVolume();
		} else {
			mCurrentVolume = 0;
		}
		
		this.setMax(WelvaViaApplication.MAX_VOLUME);
		this.setCurrentProgress(mCurrentVolume);
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mCurrentVolume = progress;
				// The listener is optional; without one, a change only updates mCurrentVolume.
				if(mVerticalSeekBarChangeListener != null){
					mVerticalSeekBarChangeListener.onProgressChange(mCurrentVolume);
				}
			}
		});
	}
	
	public void updateVolume(int volume){
		mCurrentVolume = volume;
		this.setCurrentProgress(mCurrentVolume);
	}

	/**
	 * @param listener receives the new volume when the progress changes
	 */
	public void setVerticalSeekBarChangeListener(VerticalSeekBarChangeListener listener) {
		this.mVerticalSeekBarChangeListener = listener;
	}
	
	
}

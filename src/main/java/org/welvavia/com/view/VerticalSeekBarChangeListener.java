/*
 * Callback that receives a slider's new progress value, such as SoundVerticalBar's volume.
 */
package org.welvavia.com.view;

public interface VerticalSeekBarChangeListener {

	public void onProgressChange(int progress);
}

/*
 * Bundles MediaPlayer's completion, error, prepared, buffering, seek-complete, info and
 * size-change callbacks into one listener type.
 */
package org.welvavia.com.listener;

import android.media.MediaPlayer;

public interface VideoViewListener extends MediaPlayer.OnCompletionListener,
												MediaPlayer.OnErrorListener,
												MediaPlayer.OnPreparedListener,
												MediaPlayer.OnBufferingUpdateListener,
												MediaPlayer.OnSeekCompleteListener,
												MediaPlayer.OnInfoListener,
												MediaPlayer.OnVideoSizeChangedListener{

}

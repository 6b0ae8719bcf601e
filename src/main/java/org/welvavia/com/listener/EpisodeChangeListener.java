/*
 * Callback that receives the selected list position and its parcelable payload.
 */
package org.welvavia.com.listener;

import android.os.Parcelable;

public interface EpisodeChangeListener {

	void onItemSelected(int position, Parcelable data);

}

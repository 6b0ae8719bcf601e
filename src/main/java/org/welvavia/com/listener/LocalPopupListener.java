/*
 * Popup callback for a chosen position and its data, plus the popup's dismissal.
 */
package org.welvavia.com.listener;

import android.os.Parcelable;
import android.widget.PopupWindow;

public interface LocalPopupListener extends PopupWindow.OnDismissListener{
	void onItemSelected(int position, Parcelable data);
}

/*
 * Tab-click callback that receives the tapped view, the previous index and the new index.
 */
package net.privirex.controls;

import android.view.View;

public interface OnTabClickListener {

	public void onClick(View view, int oldIndex, int newIndex);

}

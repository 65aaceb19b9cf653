/*
 * Refresh callback; the flag array may be empty.
 */
package com.obdedex.lib.view;

public interface OnRefreshListener {
	void onRefresh(boolean... isRefresh);
}

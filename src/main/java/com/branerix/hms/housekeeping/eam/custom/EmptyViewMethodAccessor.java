package com.branerix.hms.housekeeping.eam.custom;

import android.view.View;

/**
 * Lets a view expose both its public and its internal way of setting
 * the view shown when its adapter is empty.
 */
public interface EmptyViewMethodAccessor {
	/**
	 * Sets the view to show if the adapter is empty
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Internal counterpart of {@link #setEmptyView(android.view.View)}.
	 */
	public void setEmptyViewInternal(View emptyView);
}

package com.branerix.hms.housekeeping.eam.custom;

/**
 * One row of the navigation drawer: text is the English key of its localized title.
 */
public class NavDrawerItem {
	public String text;
	public int icon;
	public boolean enabled;
	public String tag;
}

/*
 * Holds one row of a legend list, either a section header with only a title or an item with
 * content, title, icon and icon colour; the constructor used fixes the type.
 */
package com.branerix.hms.housekeeping.model;

public class LegendItem {

	public static final int	TYPE_SECTION_HEADER	= 0;
	public static final int	TYPE_ITEM			= 1;

	private String			content;
	private String			title;
	private String			contentIcon;
	private int				iconColor;
	private int				type;

	/**
	 * Header rows leave content and icon null and colour 0, so readers should check getType before
	 * using them.
	 */
	public LegendItem(String itemTitle) {
		super();
		type = TYPE_SECTION_HEADER;
		title = itemTitle;
		content = null;
		contentIcon = null;
		iconColor = 0;
	}

	public LegendItem(String itemContent, String itemTitle, String itemIcon, int itemColor) {
		super();
		type = TYPE_ITEM;
		content = itemContent;
		title = itemTitle;
		contentIcon = itemIcon;
		iconColor = itemColor;
	}
	
	public String getContent() {
		return content;
	}

	public String getContentIcon() {
		return contentIcon;
	}

	public int getIconColor() {
		return iconColor;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}


}

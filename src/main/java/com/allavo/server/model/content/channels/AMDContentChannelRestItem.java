/*
 * Content channel with a label, url and icon.
 */
package com.allavo.server.model.content.channels;

import com.allavo.server.model.AMDBaseRestEntity;

public class AMDContentChannelRestItem extends AMDBaseRestEntity {

	String label;
	String url;
	String icon;

	public String getLabel() {
		return label;
	}

	public String getUrl() {
		return url;
	}

	public String getIcon() {
		return icon;
	}

	public AMDContentChannelRestItem(String id, String label, String url, String icon) {
		// Channels carry no creation time, so 0 is passed as created_at.
		super(id, 0);
		this.label = label;
		this.url = url;
		this.icon = icon;
	}

	@Override
	public String toString() {
		// For example, id "a1" with label "News" prints "id:a1,label:News,". The url and icon are
		// left out.
		return String.format("id:%s,label:%s,", getId(), label);
	}

}

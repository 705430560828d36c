/*
 * Announcement made for an event: its text, event id, creator and read marker, plus the base id
 * and time.
 */
package com.allavo.server.model.announcement;

import com.allavo.server.model.AMDBaseRestEntity;

public class AMDAnnouncementRestEntity extends AMDBaseRestEntity {

	String content;
	String event;
	String creator;

	/**
	 * This read marker is stored as an int and returned unchanged.
	 */
	int read;

	public AMDAnnouncementRestEntity(String id, long created_at, String content, String event, String creator, int read) {
		super(id, created_at);
		this.content = content;
		this.event = event;
		this.creator = creator;
		this.read = read;

	}

	public int getRead() {
		return read;
	}

	public String getContent() {
		return content;
	}

	public String getEventId() {
		return event;
	}

	public String getCreator() {
		return creator;
	}

}

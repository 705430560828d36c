/*
 * Event as sent by the server, with its own id, dates, urls, permissions, cover photo and content
 * channels. It marks links as required, and entityCheck rejects any of its key fields that is
 * null.
 */
package com.allavo.server.model.event;

import com.allavo.server.model.AMDEmbeddedContainedRestEntity;
import com.allavo.server.model.content.channels.AMDContentChannelRestItem;

public class AMDEventRestEntity extends AMDEmbeddedContainedRestEntity<AMDEventEmbeddedRestEntity> {
	/**
	 * This is a public field of its own. This class does not extend AMDBaseRestEntity, so the
	 * field does not come from there.
	 */
	public String id;
	public String opt_in_token;
	public String title;
	public String description;
	public String plan_id;
	public String design_id;
	public String start_at;
	public String end_at;
	public String timezone;
	public String short_url;
	public String creator_id;
	public String qr_url;
	public long polling_delay;
	public String[] permissions;
	public AMDEventCoverPhoto cover_photo;
	public AMDContentChannelRestItem[] content_channels;

	/**
	 * Each string starts empty, so a field never set after construction passes entityCheck; only
	 * an explicit null fails. cover_photo gets no default and so must be supplied.
	 */
	public AMDEventRestEntity() {
		id = "";
		opt_in_token = "";
		title = "";
		description = "";
		plan_id = "";
		design_id = "";
		start_at = "";
		end_at = "";
		timezone = "";
		short_url = "";
		creator_id = "";
		qr_url = "";
		polling_delay = 0;
	}

	public AMDContentChannelRestItem[] getContentChannels() {
		return content_channels;
	}

	/**
	 * Opting in here makes the inherited check throw when _links is null.
	 */
	@Override
	public boolean isLinksImportant() {
		return true;
	}
	
	@Override
	public void entityCheck() {
		
		// The links and embedded checks run before the field checks. _embedded is not required,
		// because isEmbeddedImportant stays false.
		super.entityCheck();
		
		if(id == null)
			throw new IllegalArgumentException("id should have value");
		
		if(opt_in_token == null)
			throw new IllegalArgumentException("opt_in_token should have value");
		
		if(title == null)
			throw new IllegalArgumentException("title should have value");
		
		// cover_photo is checked but content_channels is not, so a null channel array passes.
		if(cover_photo == null)
			throw new IllegalArgumentException("cover_photo should have value");
		
		if(plan_id == null)
			throw new IllegalArgumentException("plan_id should have value");
		
		if(design_id == null)
			throw new IllegalArgumentException("design_id should have value");
		
		if(start_at == null)
			throw new IllegalArgumentException("start_at should have value");
		
		if(end_at == null)
			throw new IllegalArgumentException("end_at should have value");
		
		if(timezone == null)
			throw new IllegalArgumentException("timezone should have value");
		
		if(short_url == null)
			throw new IllegalArgumentException("short_url should have value");
		
		if(creator_id == null)
			throw new IllegalArgumentException("creator_id should have value");
		
		if(qr_url == null)
			throw new IllegalArgumentException("qr_url should have value");
		
		// permissions are optional
		if(permissions == null)
			;
		
	}

}

/*
 * Server content item with id and creation time. It adds creator, event id, like and comment id
 * lists, and a soft-delete flag.
 */
package com.allavo.server.model;

import java.util.List;

public class AMDBaseContentEntity extends AMDBaseRestEntity {

	String creator;
	String event;
	List<String> likes;
	List<String> comments;
	/**
	 * This defaults to 0 here and in the shorter constructor. Any nonzero value is kept as passed;
	 * the code puts no range on it.
	 */
	int soft_delete = 0;

	public AMDBaseContentEntity(String id, long created_at, String creator, String event, List<String> likes, List<String> comments, int soft_delete) {
		super(id, created_at);
		this.creator = creator;
		this.event = event;
		this.likes = likes;
		this.comments = comments;
		this.soft_delete = soft_delete;
	}

	public int getSoftDelete() {
		return soft_delete;
	}

	/**
	 * Chains to the full constructor with soft_delete 0. Both constructors store the like and
	 * comment lists by reference.
	 */
	public AMDBaseContentEntity(String id, long created_at, String creator, String event, List<String> likes, List<String> comments) {
		this(id, created_at, creator, event, likes, comments, 0);
	}

	public List<String> getComments() {
		return comments;
	}

	public String getCreator() {
		return creator;
	}

	public String getEventId() {
		return event;
	}

	public List<String> getLikes() {
		return likes;
	}

}

/*
 * Adds a string id and a long creation time to the link-holding root.
 */
package com.allavo.server.model;

public class AMDBaseRestEntity extends AMDAbstractRestEntity {

	long created_at;
	String id;

	public AMDBaseRestEntity(String id, long created_at) {
		this.id = id;
		this.created_at = created_at;
	}

	public long getCreatedAt() {
		return created_at;
	}

	public String getId() {
		return id;
	}

}

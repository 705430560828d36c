/*
 * Links a user to a subject on top of the base id and creation time. Both values are stored and
 * returned unchanged.
 */
package com.allavo.server.model;

public class AMDBaseInteractionEntity extends AMDBaseRestEntity {

	String user;
	String subject;

	public AMDBaseInteractionEntity(String id, long created_at, String user, String subject) {
		super(id, created_at);
		this.user = user;
		this.subject = subject;
	}

	public String getUser() {
		return user;
	}

	public String getSubject() {
		return subject;
	}

}

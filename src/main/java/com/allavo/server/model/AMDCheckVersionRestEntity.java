/*
 * Server reply holding a map of Android values, a web base url and a demo opt-in token. It
 * inherits links and an event-typed embedded part.
 */
package com.allavo.server.model;

import com.allavo.server.model.event.AMDEventEmbeddedRestEntity;

import java.util.HashMap;

public class AMDCheckVersionRestEntity extends AMDEmbeddedContainedRestEntity<AMDEventEmbeddedRestEntity> {

	HashMap<String, String> android;
	String web_base_url;
	String demo_event_opt_in_token;

	public HashMap<String, String> getAndroid() {
		return android;
	}

	/**
	 * Returns demo_event_opt_in_token as it was stored.
	 */
	public String getDemoEventOptOInToken() {
		return demo_event_opt_in_token;
	}

	public String getWebBaseUrl() {
		return web_base_url;
	}

}

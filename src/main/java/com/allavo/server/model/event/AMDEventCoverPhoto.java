/*
 * Event cover image: a placeholder flag and the original image value.
 */
package com.allavo.server.model.event;

public class AMDEventCoverPhoto {

	public boolean is_placeholder;
	public String original;

}

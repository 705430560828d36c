/*
 * Theme design whose color map is the only value it exposes.
 */
package com.allavo.server.model.event;

import java.util.HashMap;

public class AMDThemeColorsRestEntity {

	String id;
	String title;
	String description;
	HashMap<String, String> colors;

	public HashMap<String, String> getColors() {
		return colors;
	}

}

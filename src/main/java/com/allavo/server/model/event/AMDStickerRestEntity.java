/*
 * One sticker: an id and a map of urls.
 */
package com.allavo.server.model.event;

import java.util.HashMap;

public class AMDStickerRestEntity {
	public String id;
	public HashMap<String, String> urls;

	public AMDStickerRestEntity() {
		id = "";
	}
}

/*
 * Sticker pack with id, name, description, a public flag and a list of stickers.
 */
package com.allavo.server.model.event;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AMDStickerPackRestEntity {
	public String id;
	public String name;
	public String description;

	/**
	 * "public" is a Java keyword, so the JSON key is mapped to isPublic.
	 */
	@SerializedName("public")
	public boolean isPublic;
	public List<AMDStickerRestEntity> stickers;

	public AMDStickerPackRestEntity() {
		id = "";
		name = "";
		description = "";
		isPublic = false;
	}
}

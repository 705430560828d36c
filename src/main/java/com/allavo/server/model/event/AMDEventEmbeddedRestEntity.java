/*
 * Embedded part of an event reply: its design colors and its sticker packs. Both are returned as
 * stored.
 */
package com.allavo.server.model.event;

import java.util.List;

public class AMDEventEmbeddedRestEntity {
	AMDThemeColorsRestEntity design;
	List<AMDStickerPackRestEntity> sticker_packs;

	public List<AMDStickerPackRestEntity> getStickerPacks() {
		return sticker_packs;
	}

	public AMDThemeColorsRestEntity getDesign() {
		return design;
	}
}

/*
 * Embedded payload holding the sticker pack list.
 */
package com.allavo.server.model.event;

import java.util.List;

public class AMDStickersEmbeddedRestEntity {
	List<AMDStickerPackRestEntity> sticker_packs;

	public List<AMDStickerPackRestEntity> getStickerPacks() {
		return sticker_packs;
	}

}

/*
 * Reply whose embedded payload lists sticker packs.
 */
package com.allavo.server.model.event;

import com.allavo.server.model.AMDEmbeddedContainedRestEntity;

public class AMDStickersContainerRestEntity extends AMDEmbeddedContainedRestEntity<AMDStickersEmbeddedRestEntity> {

}

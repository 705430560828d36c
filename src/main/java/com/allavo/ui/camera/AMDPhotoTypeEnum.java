/*
 * Marks a photo as snapped or uploaded; getBitmap only uses it in its decode-failure log.
 */
package com.allavo.ui.camera;

public enum AMDPhotoTypeEnum {
	Snapped, Uploaded
}

package com.allavo.ui.camera;

/**
 * Specifics of behaviour of main upload activity
 */
public interface IIUploadBehaviour {

	/**
	 * Will the camera continue to wait for the photo to be returned
	 * @return whether the camera should continue waiting
	 */
	boolean isCameraWaitingForPhoto();
	
	/**
	 * Which behaviour to use
	 * @return behaviour key
	 */
	String getMyBehaviour();
	
	/**
	 * Whether the caption elements are shown on the screen
	 * @return true to show the caption, false to hide it
	 */
	boolean isShowElementsInScreen();
	
}

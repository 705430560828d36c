/*
 * Root for replies that carry an _embedded payload of type T next to _links.
 */
package com.allavo.server.model;

public abstract class AMDEmbeddedContainedRestEntity<T> extends AMDAbstractRestEntity {

	T _embedded;

	public T getEmbedded() {
		return _embedded;
	}

	public void setEmbedded(T embedded) {
		_embedded = embedded;
	}
	
	/**
	 * The links check runs first, so a missing _links is reported before a missing _embedded.
	 */
	@Override
	public void entityCheck() {
		super.entityCheck();
		if(isEmbeddedImportant() && _embedded == null)
			throw new IllegalArgumentException("_embedded should have value");
	};
	
	public boolean isEmbeddedImportant(){
		return false;
	}

}

/*
 * Root of the REST models. It holds the _links map and a validation hook that throws when a
 * subclass marks links as required and they are absent.
 */
package com.allavo.server.model;

import com.allavo.server.model.eventlog.AMDHrefLinkEntity;

import java.util.HashMap;

public abstract class AMDAbstractRestEntity {

	public HashMap<String, AMDHrefLinkEntity> _links;

	public HashMap<String, AMDHrefLinkEntity> getLinks() {
		return _links;
	}

	/**
	 * With the default false, this never throws; subclasses opt in by overriding isLinksImportant.
	 */
	public void entityCheck() {
		if (isLinksImportant() && getLinks() == null)
			throw new IllegalArgumentException("_links should have value");
	}

	public boolean isLinksImportant() {
		return false;
	}

}

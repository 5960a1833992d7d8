/* Stand-in for the host platform's API, written for the VMSee plug-in: only what the plug-in calls. */
package com.elvevik.api.repository;

import java.io.Serializable;
import java.util.UUID;

public abstract class SingletonUUIDEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid = UUID.randomUUID().toString();

	public String getUuid() {
		return uuid;
	}

	public abstract String getResourceKey();
}

/* Stand-in for the host platform's API, written for the VMSee plug-in: only what the plug-in calls. */
package com.elvevik.api.tenant;

public class Tenant {

	private final String name;

	public Tenant(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

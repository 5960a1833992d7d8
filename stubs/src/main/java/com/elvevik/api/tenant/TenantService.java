/* Stand-in for the host platform's API, written for the VMSee plug-in: only what the plug-in calls. */
package com.elvevik.api.tenant;

import org.springframework.stereotype.Service;

/** The stand-in host serves one tenant. */
@Service
public class TenantService {

	private final Tenant tenant = new Tenant("default");

	public Tenant getCurrentTenant() {
		return tenant;
	}
}

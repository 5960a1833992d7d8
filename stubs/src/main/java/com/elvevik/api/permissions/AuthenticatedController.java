/* Stand-in for the host platform's API, written for the VMSee plug-in: only what the plug-in calls. */
package com.elvevik.api.permissions;

import com.elvevik.api.user.User;

import org.pf4j.ExtensionPoint;
import org.springframework.beans.factory.annotation.Autowired;

/** Base of the host's controllers; plug-ins add theirs as extensions. */
public abstract class AuthenticatedController implements ExtensionPoint {

	@Autowired
	private PermissionService permissionService;

	protected User getCurrentUser() {
		return permissionService.getCurrentUser();
	}
}

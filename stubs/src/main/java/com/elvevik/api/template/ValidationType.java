/* Stand-in for the host platform's API, written for the VMSee plug-in: only what the plug-in calls. */
package com.elvevik.api.template;

public enum ValidationType {
	REQUIRED
}

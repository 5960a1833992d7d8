/* Stand-in for the host platform's API, written for the VMSee plug-in: only what the plug-in calls. */
package com.elvevik.api.ui;

public class UriRedirect extends Redirect {

	private static final long serialVersionUID = 1L;

	public UriRedirect(String uri) {
		super(uri);
	}
}

/* Stand-in for the host platform's API, written for the VMSee plug-in: only what the plug-in calls. */
package com.elvevik.api.ui;

/** Thrown by a controller to send the browser elsewhere; the host answers it with a 302. */
public class Redirect extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String uri;

	public Redirect(String uri) {
		super(uri);
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}
}

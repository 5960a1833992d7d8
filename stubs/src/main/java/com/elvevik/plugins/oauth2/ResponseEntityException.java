/* Stand-in for the host platform's API, written for the VMSee plug-in: only what the plug-in calls. */
package com.elvevik.plugins.oauth2;

import org.springframework.http.ResponseEntity;

public class ResponseEntityException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ResponseEntity<?> entity;

	public ResponseEntityException(ResponseEntity<?> entity) {
		this.entity = entity;
	}

	public ResponseEntity<?> getEntity() {
		return entity;
	}
}

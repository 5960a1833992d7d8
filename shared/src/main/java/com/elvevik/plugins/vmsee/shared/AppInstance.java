package com.elvevik.plugins.vmsee.shared;

/**
 * An app launched for an agent, under a new id of its own. close runs the handler the launch was
 * given.
 */
public record AppInstance(String appInstanceId, String launchUrl, Runnable onClose) {

	public void close() {
		onClose.run();
	}
}

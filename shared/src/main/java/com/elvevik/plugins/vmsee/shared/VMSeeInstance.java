package com.elvevik.plugins.vmsee.shared;

/**
 * A console launched for an agent; uuid is the agent's callback uuid. close runs the handler
 * the launch was given.
 */
public record VMSeeInstance(String uuid, String launchUrl, Runnable onClose) {

	public void close() {
		onClose.run();
	}
}

/* Stand-in for the VMSee agent library: only what the plug-in calls. */
package com.logonbox.vmsee.agent.lib;

public class OAuth2Objects {

	/** What a registered agent needs to call back: the device key, who and where to connect to. */
	public record ConfigurationPayload(String publicKey, String username, String hostname, int port, String name,
			String token) {
	}
}

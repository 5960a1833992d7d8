/* Stand-in for the host platform's API, written for the VMSee plug-in: only what the plug-in calls. */
package com.elvevik.plugins.proxy.callback;

/** A device whose agent is connected back; it goes by the device's uuid. */
public class ConnectedCallback {

	private final CallbackDevice device;

	ConnectedCallback(CallbackDevice device) {
		this.device = device;
	}

	public String getUuid() {
		return device.getUuid();
	}

	public CallbackDevice getDevice() {
		return device;
	}
}

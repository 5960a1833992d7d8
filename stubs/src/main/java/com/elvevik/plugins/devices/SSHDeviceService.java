/* Stand-in for the host platform's API, written for the VMSee plug-in: only what the plug-in calls. */
package com.elvevik.plugins.devices;

import com.elvevik.plugins.proxy.callback.CallbackDevice;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/** The in-memory store of registered devices, by uuid. */
@Service
public class SSHDeviceService {

	private final Map<String, CallbackDevice> devices = new ConcurrentHashMap<>();

	public void saveObject(CallbackDevice device) {
		devices.put(device.getUuid(), device);
	}

	public void deleteObject(CallbackDevice device) {
		devices.remove(device.getUuid());
	}

	public Collection<CallbackDevice> allObjects() {
		return devices.values();
	}
}

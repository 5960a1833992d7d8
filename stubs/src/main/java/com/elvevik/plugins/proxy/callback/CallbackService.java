/* Stand-in for the host platform's API, written for the VMSee plug-in: only what the plug-in calls. */
package com.elvevik.plugins.proxy.callback;

import com.elvevik.api.encrypt.EncryptionService;
import com.elvevik.api.permissions.PermissionService;
import com.elvevik.api.user.User;
import com.elvevik.plugins.devices.SSHDeviceService;
import com.sshtools.common.publickey.SshKeyPairGenerator;
import com.sshtools.common.publickey.SshKeyUtils;
import com.sshtools.common.ssh.components.SshKeyPair;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Registers agents as callback devices. The agents' call-back SSH server is not rebuilt: a
 * registered device counts as connected until its callback is deleted.
 */
@Service
public class CallbackService {

	private static final int FIRST_IFACE_PORT = 10000;

	private final Map<String, ConnectedCallback> connected = new ConcurrentHashMap<>();
	private final AtomicInteger nextIfacePort = new AtomicInteger(FIRST_IFACE_PORT);
	private final SSHDeviceService deviceService;
	private final EncryptionService encryptionService;
	private final PermissionService permissionService;

	public CallbackService(SSHDeviceService deviceService, EncryptionService encryptionService,
			PermissionService permissionService) {
		this.deviceService = deviceService;
		this.encryptionService = encryptionService;
		this.permissionService = permissionService;
	}

	/** A null owner is the current user. A key that does not parse throws. */
	public CallbackDevice registerNewDevice(User owner, String name, String pubkey, String deviceInfo, Duration expiry)
			throws Exception {
		SshKeyUtils.getPublicKey(pubkey);
		SshKeyPair pair = SshKeyPairGenerator.generateKeyPair(SshKeyPairGenerator.ED25519);
		String passphrase = UUID.randomUUID().toString();
		CallbackDevice device = new CallbackDevice(owner == null ? permissionService.getCurrentUser() : owner, name,
				pubkey, SshKeyUtils.getFormattedKey(pair, passphrase), encryptionService.encrypt(passphrase),
				nextIfacePort.getAndIncrement(), expiry);
		deviceService.saveObject(device);
		connected.put(device.getUuid(), new ConnectedCallback(device));
		return device;
	}

	public Iterable<ConnectedCallback> getCallbacksByUser(User user) {
		return connected.values().stream()
				.filter(cb -> cb.getDevice().getOwner().getUsername().equals(user.getUsername()))
				.collect(Collectors.toList());
	}

	public CallbackDevice getCallbackDeviceByName(String name) {
		return deviceService.allObjects().stream().filter(d -> d.getName().equals(name)).findFirst().orElse(null);
	}

	public ConnectedCallback getConnectedCallbackByDevice(CallbackDevice device) {
		return connected.get(device.getUuid());
	}

	public void deleteObject(ConnectedCallback callback) {
		connected.remove(callback.getUuid());
	}

	public void updateExpiry(CallbackDevice device, Duration expiry) {
		device.setExpiry(expiry);
	}

	public void rename(CallbackDevice device, String name) {
		device.setName(name);
	}
}

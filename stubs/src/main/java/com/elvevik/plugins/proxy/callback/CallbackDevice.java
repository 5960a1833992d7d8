/* Stand-in for the host platform's API, written for the VMSee plug-in: only what the plug-in calls. */
package com.elvevik.plugins.proxy.callback;

import com.elvevik.api.user.User;

import java.time.Duration;
import java.util.UUID;

/** An agent that may call back: its own public key and the server key pair handed to it. */
public class CallbackDevice {

	private final String uuid = UUID.randomUUID().toString();
	private final User owner;
	private final String publicKey;
	private final String privateKey;
	private final String privateKeyPassphrase;
	private final int ifacePort;
	private String name;
	private Duration expiry;

	CallbackDevice(User owner, String name, String publicKey, String privateKey, String privateKeyPassphrase,
			int ifacePort, Duration expiry) {
		this.owner = owner;
		this.name = name;
		this.publicKey = publicKey;
		this.privateKey = privateKey;
		this.privateKeyPassphrase = privateKeyPassphrase;
		this.ifacePort = ifacePort;
		this.expiry = expiry;
	}

	public String getUuid() {
		return uuid;
	}

	public User getOwner() {
		return owner;
	}

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public String getPublicKey() {
		return publicKey;
	}

	/** The server's private key, protected by the passphrase. */
	public String getPrivateKey() {
		return privateKey;
	}

	/** The private key's passphrase, encrypted by the EncryptionService. */
	public String getPrivateKeyPassphrase() {
		return privateKeyPassphrase;
	}

	public int getIfacePort() {
		return ifacePort;
	}

	public Duration getExpiry() {
		return expiry;
	}

	void setExpiry(Duration expiry) {
		this.expiry = expiry;
	}
}

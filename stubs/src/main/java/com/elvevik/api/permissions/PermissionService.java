/* Stand-in for the host platform's API, written for the VMSee plug-in: only what the plug-in calls. */
package com.elvevik.api.permissions;

import com.elvevik.api.user.User;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/** Sign-in is not rebuilt: the host has one user, its administrator, and every context acts as it. */
@Service
public class PermissionService {

	public interface UncheckedCloseable extends AutoCloseable {
		@Override
		void close();
	}

	private final User administrator;

	public PermissionService(@Value("${host.administrator:admin}") String administrator) {
		this.administrator = new User(administrator);
	}

	public UncheckedCloseable userContext() {
		return () -> {
		};
	}

	public UncheckedCloseable systemContext() {
		return () -> {
		};
	}

	public User getCurrentUser() {
		return administrator;
	}
}

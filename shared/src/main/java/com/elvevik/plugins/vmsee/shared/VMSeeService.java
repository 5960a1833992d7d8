/*
 * Builds signed launch URLs for the console and for apps. Both launch methods first call payload,
 * which checks that uuid belongs to one of the user's callbacks and collects the tenant, username,
 * uuid and request URL. appLaunch then adds its own fields. launchUrl serializes the map with
 * Jackson, signs the bytes with the configured key and fills the {instance}, {payload} and
 * {signature} placeholders of the URL template.
 */
package com.elvevik.plugins.vmsee.shared;

import com.elvevik.api.repository.SingletonRepository;
import com.elvevik.api.tenant.Tenant;
import com.elvevik.api.user.User;
import com.elvevik.plugins.proxy.callback.CallbackService;
import com.elvevik.plugins.proxy.callback.ConnectedCallback;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sshtools.common.publickey.SshKeyUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Launches the console or an app for one of the user's connected agents. The launch URL is the
 * configured consoleLaunchURL with the instance, a payload and the payload's signature made with
 * the configured private key.
 */
@Service
public class VMSeeService {

	/**
	 * generateShortId picks 8 characters from these 36 with SecureRandom, which gives 36^8, about
	 * 2.8 trillion, possible ids.
	 */
	private static final String SHORT_ID_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final int SHORT_ID_LENGTH = 8;
	private static final SecureRandom RANDOM = new SecureRandom();

	@Autowired
	private CallbackService callbackService;

	@Autowired
	private SingletonRepository singletonRepository;

	private final ObjectMapper mapper = new ObjectMapper();

	public static String generateShortId() {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < SHORT_ID_LENGTH; i++) {
			id.append(SHORT_ID_CHARS.charAt(RANDOM.nextInt(SHORT_ID_CHARS.length())));
		}
		return id.toString();
	}

	public VMSeeInstance vmSeeLaunch(Tenant tenant, User user, String requestURL, String uuid, Runnable onClose)
			throws Exception {
		return new VMSeeInstance(uuid, launchUrl(payload(tenant, user, requestURL, uuid)), onClose);
	}

	public AppInstance appLaunch(String baseUri, Tenant tenant, User user, String sessionId, String requestURL,
			String uuid, Runnable onClose) throws Exception {
		String appInstanceId = UUID.randomUUID().toString();
		Map<String, String> payload = payload(tenant, user, requestURL, uuid);
		payload.put("baseUri", baseUri);
		payload.put("sessionId", sessionId);
		payload.put("appInstanceId", appInstanceId);
		return new AppInstance(appInstanceId, launchUrl(payload), onClose);
	}

	private Map<String, String> payload(Tenant tenant, User user, String requestURL, String uuid) {
		for (ConnectedCallback callback : callbackService.getCallbacksByUser(user)) {
			if (callback.getUuid().equals(uuid)) {
				// LinkedHashMap keeps insertion order, so the signed JSON always lists tenant,
				// username, uuid and requestURL first, followed by any fields appLaunch adds.
				Map<String, String> payload = new LinkedHashMap<>();
				payload.put("tenant", tenant.getName());
				payload.put("username", user.getUsername());
				payload.put("uuid", uuid);
				payload.put("requestURL", requestURL);
				return payload;
			}
		}
		// Thrown when none of the user's callbacks has this uuid, including when the user has no
		// callbacks at all.
		throw new IllegalArgumentException("There is no active agent " + uuid + " for " + user.getUsername() + ".");
	}

	private String launchUrl(Map<String, String> payload) throws Exception {
		VMSeeConfiguration config = singletonRepository.getSingleton(VMSeeConfiguration.class);
		// A blank key is refused before any key parsing or signing.
		if (config.getPrivateKey().isBlank()) {
			throw new IllegalStateException("No private key is configured to sign the VMSee launch.");
		}
		byte[] data = mapper.writeValueAsBytes(payload);
		// The signature covers exactly the serialized bytes that are also put in the URL, so a
		// receiver can verify the decoded payload as it is.
		byte[] signature = SshKeyUtils.getPrivateKey(config.getPrivateKey(), config.getPrivateKeyPassphrase())
				.getPrivateKey().sign(data);
		// Uses the hostname when no public hostname is set, the public hostname alone when
		// publicPort is 0, and host:port otherwise; for example, vmsee.example with 8443 gives
		// vmsee.example:8443.
		String instance = config.getPublicHostname().isEmpty() ? config.getHostname()
				: config.getPublicPort() == 0 ? config.getPublicHostname()
						: config.getPublicHostname() + ":" + config.getPublicPort();
		return config.getConsoleLaunchURL().replace("{instance}", instance)
				.replace("{payload}", encode(data))
				.replace("{signature}", encode(signature));
	}

	/**
	 * Base64 can contain +, / and =, which URL encoding turns into %2B, %2F and %3D so they
	 * survive as query values.
	 */
	private static String encode(byte[] data) {
		return URLEncoder.encode(Base64.getEncoder().encodeToString(data), StandardCharsets.UTF_8);
	}
}

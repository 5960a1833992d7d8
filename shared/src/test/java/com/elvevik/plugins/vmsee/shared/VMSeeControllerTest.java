/*
 * Drives the web endpoints through MockMvc against a full ExampleHost context, which is recreated
 * before each test so every test starts with no registered agents. An RSA pair serves as the
 * instance key put into the configuration, and an Ed25519 pair as the agent key. register posts
 * the agent key to /vmsee/guest and returns the new device's name. signed builds requests signed
 * with a chosen key. launch follows a redirect, checks the URL's signature against the instance
 * key and returns the decoded payload.
 */
package com.elvevik.plugins.vmsee.shared;

import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.elvevik.api.user.User;
import com.elvevik.host.ExampleHost;
import com.elvevik.plugins.proxy.callback.CallbackService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sshtools.common.publickey.SshKeyPairGenerator;
import com.sshtools.common.publickey.SshKeyUtils;
import com.sshtools.common.ssh.components.SshKeyPair;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * BEFORE_EACH_TEST_METHOD discards the context before every test. Callbacks registered by one test
 * therefore never reach the next, and defaultWithNoActiveAgentFails and register depend on that.
 */
@SpringBootTest(classes = ExampleHost.class)
@AutoConfigureMockMvc
@DirtiesContext(classMode = DirtiesContext.ClassMode.BEFORE_EACH_TEST_METHOD)
class VMSeeControllerTest {

	/**
	 * Generated once for the class; the key pairs outlive the context resets, so every test signs
	 * and verifies with the same keys.
	 */
	private static final SshKeyPair INSTANCE_KEY = generate(SshKeyPairGenerator.SSH2_RSA);
	private static final SshKeyPair AGENT_KEY = generate(SshKeyPairGenerator.ED25519);
	/**
	 * The device endpoints receive this fixed text with its signature; the tests only need the
	 * signature to match, not any meaning in the text.
	 */
	private static final byte[] PAYLOAD = "rename".getBytes(StandardCharsets.UTF_8);

	@Autowired
	private MockMvc mvc;

	@Autowired
	private CallbackService callbackService;

	@DynamicPropertySource
	static void instanceKey(DynamicPropertyRegistry registry) {
		// The private key is stored encrypted with the passphrase registered on the next line, so
		// launchUrl has to decrypt it with privateKeyPassphrase.
		registry.add("vmseeConfig.privateKey", () -> format(INSTANCE_KEY, "secret"));
		registry.add("vmseeConfig.privateKeyPassphrase", () -> "secret");
		// These two values give the {instance} vmsee.example:8443 that launch expects at the start
		// of the Location header.
		registry.add("vmseeConfig.publicHostname", () -> "vmsee.example");
		registry.add("vmseeConfig.publicPort", () -> "8443");
	}

	@Test
	void guestRegistersTheAgentAndHandsItTheDeviceKey() throws Exception {
		// The hostname in the reply is the Host header without its :8080 port.
		mvc.perform(post("/vmsee/guest").header("Host", "host.example:8080")
				.param("pubkey", SshKeyUtils.getOpenSSHFormattedKey(AGENT_KEY.getPublicKey())).param("expiry", "60000"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.username").value("admin"))
				.andExpect(jsonPath("$.hostname").value("host.example"))
				.andExpect(jsonPath("$.port").value(10000))
				.andExpect(jsonPath("$.publicKey").value(startsWith("ssh-ed25519 ")));
	}

	@Test
	void guestWithABadKeyIsAnInvalidToken() throws Exception {
		mvc.perform(post("/vmsee/guest").header("Host", "host.example").param("pubkey", "bad")
				.param("expiry", "60000")).andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.error").value("invalid_token"))
				.andExpect(jsonPath("$.error_description").exists());
	}

	@Test
	void renameWithTheDeviceSignature() throws Exception {
		String name = register();
		mvc.perform(signed("/vmsee/rename", name, AGENT_KEY).param("newName", "laptop")).andExpect(status().isOk());
		assertNull(callbackService.getCallbackDeviceByName(name));
		assertNotNull(callbackService.getCallbackDeviceByName("laptop"));
	}

	@Test
	void expiryWithTheDeviceSignature() throws Exception {
		String name = register();
		mvc.perform(signed("/vmsee/expiry", name, AGENT_KEY).param("expiry", "5000")).andExpect(status().isOk());
		// The expiry parameter is in milliseconds, so 5000 becomes a five-second Duration.
		assertEquals(Duration.ofSeconds(5), callbackService.getCallbackDeviceByName(name).getExpiry());
	}

	@Test
	void deauthorizeRemovesTheDeviceAndItsCallback() throws Exception {
		String name = register();
		mvc.perform(signed("/vmsee/deauthorize", name, AGENT_KEY)).andExpect(status().isOk());
		assertNull(callbackService.getCallbackDeviceByName(name));
		assertFalse(callbackService.getCallbacksByUser(new User("admin")).iterator().hasNext());
	}

	@Test
	void anotherKeysSignatureIsRefusedAndChangesNothing() throws Exception {
		String name = register();
		// A valid signature from a freshly generated key gets 404, and the device keeps its
		// connected callback.
		mvc.perform(signed("/vmsee/deauthorize", name, generate(SshKeyPairGenerator.ED25519)))
				.andExpect(status().isNotFound());
		assertNotNull(callbackService.getConnectedCallbackByDevice(callbackService.getCallbackDeviceByName(name)));
	}

	@Test
	void consoleLaunchOfTheDefaultAgentRedirectsToTheSignedUrl() throws Exception {
		// The device name from register leads to the callback uuid that the default launch must
		// put in the payload.
		String uuid = callbackService.getCallbackDeviceByName(register()).getUuid();
		Map<String, String> payload = launch("/app/vmsee/default");
		assertEquals(uuid, payload.get("uuid"));
		assertEquals("admin", payload.get("username"));
	}

	@Test
	void appLaunchOfTheDefaultAgentRedirectsToTheSignedUrl() throws Exception {
		String uuid = callbackService.getCallbackDeviceByName(register()).getUuid();
		Map<String, String> payload = launch("/app/vmsee-app/default");
		assertEquals(uuid, payload.get("uuid"));
		assertEquals("https://localhost:80", payload.get("baseUri"));
		// appInstanceId is a random UUID, so only its presence is checked.
		assertNotNull(payload.get("appInstanceId"));
	}

	@Test
	void defaultWithNoActiveAgentFails() throws Exception {
		// The failure comes as an exception thrown from perform, not as an error status on a
		// response.
		Exception e = assertThrows(Exception.class,
				() -> mvc.perform(get("/app/vmsee/default")));
		assertTrue(e.getMessage().contains("Cannot launch default using default agent, as none are active."));
	}

	private Map<String, String> launch(String path) throws Exception {
		// Expects a 302 redirect. The payload and signature values in the Location are URL-encoded
		// Base64, and decode undoes the URL encoding first, then the Base64.
		String location = mvc.perform(get(path)).andExpect(status().isFound()).andReturn().getResponse()
				.getHeader("Location");
		Map<String, String> query = UriComponentsBuilder.fromUriString(location).build().getQueryParams()
				.toSingleValueMap();
		assertTrue(location.startsWith("http://vmsee.example:8443/authenticate.html?"));
		byte[] payload = decode(query.get("payload"));
		// The signature is checked against the raw decoded bytes before they are parsed, the same
		// bytes launchUrl signed.
		assertTrue(INSTANCE_KEY.getPublicKey().verifySignature(decode(query.get("signature")), payload));
		return new ObjectMapper().readValue(payload,
				new TypeReference<Map<String, String>>() {
				});
	}

	private String register() throws Exception {
		mvc.perform(post("/vmsee/guest").header("Host", "localhost")
				.param("pubkey", SshKeyUtils.getOpenSSHFormattedKey(AGENT_KEY.getPublicKey())).param("expiry", "60000"))
				.andExpect(status().isOk());
		// Takes admin's first callback, which is the one just registered only because each test
		// starts from a fresh context.
		return callbackService.getCallbacksByUser(new User("admin")).iterator().next().getDevice().getName();
	}

	private static MockHttpServletRequestBuilder signed(String path, String name, SshKeyPair key) throws Exception {
		// Both parameters are plain Base64: PAYLOAD itself, and its signature by the given key.
		return post(path).param("name", name).param("payload", Base64.getEncoder().encodeToString(PAYLOAD))
				.param("sig", Base64.getEncoder().encodeToString(key.getPrivateKey().sign(PAYLOAD)));
	}

	private static byte[] decode(String value) {
		return Base64.getDecoder().decode(URLDecoder.decode(value, StandardCharsets.UTF_8));
	}

	/**
	 * Wraps checked exceptions so that this helper and generate can run in static field
	 * initializers and property suppliers.
	 */
	private static String format(SshKeyPair pair, String passphrase) {
		try {
			return SshKeyUtils.getFormattedKey(pair, passphrase);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static SshKeyPair generate(String algorithm) {
		try {
			return SshKeyPairGenerator.generateKeyPair(algorithm);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

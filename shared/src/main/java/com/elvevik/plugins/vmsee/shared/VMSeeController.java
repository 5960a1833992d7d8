/*
 * Serves HTTP endpoints for launching sessions through callback devices and for managing those
 * devices. The two launch handlers resolve a callback UUID (the literal "default" picks the
 * current user's first connected callback), ask VMSeeService to start an instance, tie the
 * instance's lifetime to the HTTP session with a binding listener, and finish by throwing a
 * UriRedirect. The deauthorize, expiry and rename handlers all run through doProtectedOp, which
 * checks a Base64 signature over a Base64 payload against the named device's stored public key
 * before acting. guest registers a new device without a signature and returns its connection
 * details, turning any failure into an OAuth2-style 400 body.
 */
package com.elvevik.plugins.vmsee.shared;

import com.elvevik.api.auth.oauth2.OAuth2ErrorResponse;
import com.elvevik.api.encrypt.EncryptionService;
import com.elvevik.api.permissions.AuthenticatedController;
import com.elvevik.api.permissions.PermissionService;
import com.elvevik.api.tenant.TenantService;
import com.elvevik.api.ui.Redirect;
import com.elvevik.api.ui.UriRedirect;
import com.elvevik.api.user.User;
import com.elvevik.plugins.devices.SSHDeviceService;
import com.elvevik.plugins.oauth2.ResponseEntityException;
import com.elvevik.plugins.proxy.callback.CallbackDevice;
import com.elvevik.plugins.proxy.callback.CallbackService;
import com.elvevik.plugins.proxy.callback.ConnectedCallback;
import com.logonbox.vmsee.agent.lib.OAuth2Objects;
import com.sshtools.common.publickey.SshKeyUtils;
import com.sshtools.common.ssh.components.SshKeyPair;
import com.sshtools.common.util.ByteArrayReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.Duration;
import java.util.Base64;
import java.util.Iterator;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.pf4j.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Extension
@Controller
public class VMSeeController extends AuthenticatedController {

	static Logger LOG = LoggerFactory.getLogger(VMSeeController.class);

	@Autowired
	private PermissionService permissionService;

	@Autowired
	private TenantService tenantService;

	@Autowired
	private VMSeeService vmSeeService;

	@Autowired
	private CallbackService callbackService;

	@Autowired
	private SSHDeviceService sshDeviceService;

	@Autowired
	private EncryptionService encryptionService;

	/**
	 * Never returns normally: success ends in a thrown UriRedirect and every other failure in an
	 * IllegalStateException.
	 */
	@RequestMapping(value = "/app/vmsee-app/{uuid}", method = { RequestMethod.GET }, produces = { "application/json" })
	@ResponseBody
	@ResponseStatus(value = HttpStatus.OK)
	public void launchApp(HttpServletRequest request, HttpServletResponse response, @PathVariable(required = true) String uuid)
			throws Exception {

		// try-with-resources closes the user context on every exit, including the thrown redirect.
		try (PermissionService.UncheckedCloseable ctx = permissionService.userContext()) {
			HttpSession session = request.getSession();
			User user = getCurrentUser();
			String fuuid;

			// "default" takes whichever callback the iterator yields first; with none, the
			// IllegalStateException is re-wrapped by the catch below.
			if(uuid.equals("default")) { 
				Iterator<ConnectedCallback> it = callbackService.getCallbacksByUser(user).iterator();
				if(it.hasNext()) {
					fuuid = it.next().getUuid();
				}
				else
					throw new IllegalStateException("Cannot launch default using default agent, as none are active.");
			}
			else { 
				fuuid = uuid;
			}
			
			// Always https; the port is added unless it is 0 or 443, so a request on port 8443
			// gives the server name followed by ":8443".
			String baseUri = "https://" + request.getServerName();
			if(request.getServerPort() != 0 && request.getServerPort() != 443) { 
				baseUri += ":" + request.getServerPort();
			}
			// The close callback removes the session attribute named by the resolved UUID and
			// swallows any failure, for example when the session has already been invalidated.
			AppInstance instance = vmSeeService.appLaunch(baseUri, 
					tenantService.getCurrentTenant(), 
					user,
					request.getSession().getId(),
					request.getRequestURL().toString(),
					fuuid, () -> {
						try {
							session.removeAttribute(fuuid);
						}
						catch(Exception e) {
						}
						
					});
			
			// When this attribute is removed or replaced, or the session ends, valueUnbound closes
			// the instance, so the instance lives no longer than the session.
			session.setAttribute(instance.appInstanceId(), new HttpSessionBindingListener() {
				
				@Override
				public void valueUnbound(HttpSessionBindingEvent event) {
					instance.close();
				}
			});
			throw new UriRedirect(instance.launchUrl());
		} catch (Redirect redir) {
			throw redir;
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
	
	/**
	 * Runs only after doProtectedOp has verified the signature.
	 */
	@RequestMapping(value = "vmsee/deauthorize", method = { RequestMethod.POST }, produces = { "application/json" })
	@ResponseBody
	@ResponseStatus(value = HttpStatus.OK)
	public void deauthorize(HttpServletRequest request, HttpServletResponse response, @RequestParam(required = true) String name, @RequestParam(required = false) String sig, @RequestParam(required = false) String payload) throws Exception {

		doProtectedOp(name, sig, payload, device -> {
			LOG.info("Signature matched, all good, let the device {} ({} with UUID of {}) go", name, device.getPublicKey(), device.getUuid());
			ConnectedCallback cb = callbackService.getConnectedCallbackByDevice(device);
			// The finally block deletes the device even if deleting its connected callback throws,
			// so a failed cleanup still removes the device.
			try {
				if(cb == null) {
					LOG.info("There are no connected callbacks for this device, nothing to do.");
				}
				else {
					LOG.info("Deleting connected callback for this device.");
					callbackService.deleteObject(cb);
				}
				
				// The Function passed to doProtectedOp must return a value; null is discarded by
				// the caller.
				return null;
			}
			finally {
				// The device is no longer authorised
				sshDeviceService.deleteObject(device);
			}
		});	
	}
	
	@RequestMapping(value = "vmsee/expiry", method = { RequestMethod.POST }, produces = { "application/json" })
	@ResponseBody
	@ResponseStatus(value = HttpStatus.OK)
	public void expiry(HttpServletRequest request, HttpServletResponse response, @RequestParam(required = true) String name, @RequestParam(required = false) String sig, @RequestParam(required = false) long expiry, @RequestParam(required = false) String payload) throws Exception {
		doProtectedOp(name, sig, payload, device -> {
			// expiry is in milliseconds; 3600000 gives a one-hour Duration.
			callbackService.updateExpiry(device, Duration.ofMillis(expiry));
			return null;
		});
	}
	

	@RequestMapping(value = "vmsee/rename", method = { RequestMethod.POST }, produces = { "application/json" })
	@ResponseBody
	@ResponseStatus(value = HttpStatus.OK)
	public void rename(HttpServletRequest request, HttpServletResponse response, @RequestParam(required = true) String name, @RequestParam(required = true) String newName, @RequestParam(required = false) String sig, @RequestParam(required = false) String payload) throws Exception {
		doProtectedOp(name, sig, payload, device -> {
			callbackService.rename(device, newName);
			return null;
		});
	}
	
	/**
	 * Unlike the other device endpoints, this one checks no signature; it creates a device from
	 * the supplied public key and expiry.
	 */
	@RequestMapping(value = "vmsee/guest", method = { RequestMethod.POST }, produces = { "application/json" })
	@ResponseBody
	@ResponseStatus(value = HttpStatus.OK)
	public Object guest(HttpServletRequest request, HttpServletResponse response, @RequestParam(required = true) String pubkey,
			@RequestParam(required = true) long expiry, @RequestParam(required = false) String deviceInfo)
			throws Exception {
		
		LOG.info("Require Guest authentication, checking ..");
		try {
			try {
				// The whole registration runs in the system context, and owner is the user that
				// context reports.
				try (PermissionService.UncheckedCloseable ctx = permissionService.systemContext()) {
					User owner = permissionService.getCurrentUser();

					String agentName = VMSeeService.generateShortId();
						
					if (LOG.isInfoEnabled()) {
						LOG.info("Registering client callback {}", agentName);
					}
					
					CallbackDevice device = callbackService.registerNewDevice(null, agentName, pubkey, deviceInfo, Duration.ofMillis(expiry));
					
					/* Hand the agent the device key and the host it should connect back to */
					SshKeyPair pair = SshKeyUtils.getPrivateKey(device.getPrivateKey(), encryptionService.decrypt(device.getPrivateKeyPassphrase()));
					// The Host header's port is dropped, so "host:8443" becomes "host"; the port
					// returned is the device's own interface port.
					String addr = request.getHeader("Host");
					int idx = addr.indexOf(':');
					if(idx != -1)
						addr = addr.substring(0, idx);
					
					return new OAuth2Objects.ConfigurationPayload(SshKeyUtils.getFormattedKey(pair.getPublicKey(), "Mutual authentication key"), owner.getUsername(), addr, device.getIfacePort(), agentName, null);
				}
			} catch (Exception e) {
				LOG.error("Failed to acquire VPN configuration.", e);
				throw new ResponseEntityException(new ResponseEntity<OAuth2ErrorResponse>(
						new OAuth2ErrorResponse("invalid_token", e.getMessage()), HttpStatus.BAD_REQUEST));
			} 
		} catch (ResponseEntityException ree) {
			return ree.getEntity();
		}
	}
	
	/**
	 * Same UUID resolution and session binding as launchApp, but calls vmSeeLaunch without a base
	 * URI or session id and keys the session attribute by instance.uuid().
	 */
	@RequestMapping(value = "/app/vmsee/{uuid}", method = {RequestMethod.GET})
	public void processLaunch(HttpServletRequest request, HttpServletResponse response, @PathVariable String uuid) throws IOException {
		try (PermissionService.UncheckedCloseable ctx = permissionService.userContext()) {
			HttpSession session = request.getSession();
			User user = getCurrentUser();
			String fuuid;
			
			if(uuid.equals("default")) { 
				Iterator<ConnectedCallback> it = callbackService.getCallbacksByUser(user).iterator();
				if(it.hasNext()) {
					fuuid = it.next().getUuid();
				}
				else
					throw new IllegalStateException("Cannot launch default using default agent, as none are active.");
			}
			else { 
				fuuid = uuid;
			}
			
			VMSeeInstance instance = vmSeeService.vmSeeLaunch(tenantService.getCurrentTenant(), 
					user,
					request.getRequestURL().toString(),
					fuuid, () -> {
						try {
							session.removeAttribute(fuuid);
						}
						catch(Exception e) {
						}
					});
		
			
			session.setAttribute(instance.uuid(), new HttpSessionBindingListener() {
				
				@Override
				public void valueUnbound(HttpSessionBindingEvent event) {
					instance.close();
				}
			});
			throw new UriRedirect(instance.launchUrl());
		} catch (Redirect redir) {
			throw redir;
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Verifies that the signature over the payload comes from the named device's public key, then
	 * applies callable to that device inside the system context.
	 */
	private <R> R doProtectedOp(String name, String sig, String payload, Function<CallbackDevice, R> callable)
			throws Exception {
		try (PermissionService.UncheckedCloseable ctx = permissionService.systemContext()) {
			// The payload is decoded twice: once here for the reader and again below for
			// verification; the verification uses the raw decoded bytes.
			try (ByteArrayReader bar = new ByteArrayReader(Base64.getDecoder().decode(payload))) {
				CallbackDevice device = callbackService.getCallbackDeviceByName(name);
				byte[] signature = Base64.getDecoder().decode(sig);
				LOG.info("Received request to de-authorize {}", name);
				// A signature mismatch throws FileNotFoundException, which propagates out of the
				// calling handler; on a match, the callable's result is returned.
				if(!SshKeyUtils.getPublicKey(device.getPublicKey()).verifySignature(signature, Base64.getDecoder().decode(payload))) {
					throw new FileNotFoundException();
				}
				else {
					return callable.apply(device);
				}
			}
		}
	}
}

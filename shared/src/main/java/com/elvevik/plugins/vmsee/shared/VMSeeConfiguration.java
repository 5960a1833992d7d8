/*
 * Defines a single stored configuration object whose annotated fields the platform turns into
 * settings, grouped by @ObjectView keys into instance server, Apache integration, application
 * proxy and guest sections. Each field's @ObjectField defaultValue repeats its Java initializer,
 * so a freshly built object and the form default agree; change both together. Values are read and
 * written only through plain getters and setters, with no checks or derived state. The class
 * annotations also register it as a system configuration page and attach two row actions to the
 * callbackDevices table.
 */
package com.elvevik.plugins.vmsee.shared;

import com.elvevik.api.entity.ObjectType;
import com.elvevik.api.repository.SingletonUUIDEntity;
import com.elvevik.api.template.FieldType;
import com.elvevik.api.template.ObjectDefinition;
import com.elvevik.api.template.ObjectField;
import com.elvevik.api.template.ObjectView;
import com.elvevik.api.template.TableAction;
import com.elvevik.api.template.TableActions;
import com.elvevik.api.template.ValidationType;
import com.elvevik.api.template.Validator;
import com.elvevik.api.ui.pages.config.ConfigurationItem;

/**
 * The resource key given here is the same constant that getResourceKey returns, so the definition
 * and the instance stay bound to one key.
 */
@ObjectDefinition(resourceKey = VMSeeConfiguration.RESOURCE_KEY, type = ObjectType.SINGLETON)
@ConfigurationItem(bundle = "vmseeConfig", icon = "fa-display", resourceKey = "vmseeConfig", system = true)
@TableActions({
		// The first action's URL has the same path pattern as VMSeeController.launchApp, which
		// also accepts the literal "default" in place of a UUID; the second opens a different
		// launch path.
		@TableAction(targetKey = "callbackDevices", bundle = "vmsee", resourceKey = "appLauncher", target = TableAction.Target.ROW, window = TableAction.Window.BLANK, url = "/app/vmsee-app/{uuid}", icon = "fa-cloud-binary"),
		@TableAction(targetKey = "callbackDevices", bundle = "vmsee", resourceKey = "launchVMSee", target = TableAction.Target.ROW, window = TableAction.Window.BLANK, url = "/app/ui/launch-vmsee/{uuid}", icon = "fa-computer")
		})
public class VMSeeConfiguration extends SingletonUUIDEntity {
	
	// Default text for guestAgentPublicKey; it must be a compile-time constant because it is used
	// as an annotation value as well as a field initializer.
	private static final String GUEST_AGENT_PUBLIC_KEY = "ssh-rsa AAAAB3NzaC1yc2EAAAADAQABAAABgQCw43x8Zos8ojVh5Z0N6sZf2C9AYJ5/hUHQC/6zaiAgXY0WxcJwSRUTdYzAUVxyvw3sLjeGf/+cJA4MpbuhfmCNWMaNvkDEgDS6qxbTGsgzLGntmeQk8bFNtcpo5KYNd1hyPbM1oWkngoAzXHE3qiWzGyn4K8fYfVSUsN3sXrnfyBOs/o4VdWtdIrEwrTzHwO9FjNzU+QAlAevy8KXLuAT7IWnessnuYNi2vqfYTEFIb5MeYCeCHnASlmYibfcRv4hpz8+944aRZnhAkbBmmWW49KAEwVVMPs7u8bEI0MTzDmkLOxWDvHxN+hKxwpNnhSn9Uf0hhFv1xnsCeMTw0yXaI5KcsLhbZL0a0Wg5GEHMEP1JD17VA5p9xl8Ca4cv/aIHju3XwNOAjum6wpN0VHKDmm+j7ttmSys3UgzRTeO13BD5R0SuTdJuXlPjp6n/UUKQT7wYlxXG9IB4d5TpjSFWLzlLmMgppt84l4GvU1zQTzC9C7XJ5SnXGTO0rSEZrOs= Guest\n";

	// Changing this value makes instances serialized under the old value fail to deserialize.
	private static final long serialVersionUID = -1416877092861514959L;
	
	public static final String RESOURCE_KEY = "vmseeConfig";
	
	// View keys that group the fields below into form sections; each field names exactly one of
	// them in its @ObjectView.
	public static final String VIEW_INSTANCE_SERVER = "vmseeInstanceServer";
	public static final String VIEW_APACHE_INTEGRATION = "vmseeApacheIntegration";
	public static final String VIEW_APPLICATION_PROXY = "vmseeApplicationProxy";
	public static final String VIEW_GUEST = "vmseeGuest";

	// Annotation default and initializer are both "/opt/vmsee"; if only one is edited, form
	// defaults and new objects diverge.
	@ObjectField(type = FieldType.TEXT, defaultValue = "/opt/vmsee")
	@ObjectView(VIEW_INSTANCE_SERVER)
	private String home = "/opt/vmsee";
	
	// The hostnames below default to the empty string rather than null, so readers get "" when
	// nothing is configured.
	@ObjectField(type = FieldType.TEXT, defaultValue = "")
	@ObjectView(VIEW_INSTANCE_SERVER)
	private String hostname = "";
	
	@ObjectField(type = FieldType.TEXT, defaultValue = "")
	@ObjectView(VIEW_INSTANCE_SERVER)
	private String cloudHostname = "";
	
	@ObjectField(type = FieldType.TEXT, defaultValue = "")
	@ObjectView(VIEW_INSTANCE_SERVER)
	private String publicHostname = "";
	
	@ObjectField(type = FieldType.TEXT, defaultValue = "vmsee-instance")
	@ObjectView(VIEW_INSTANCE_SERVER)
	private String username = "vmsee-instance";

	@ObjectField(type = FieldType.TEXT, defaultValue = "")
	@ObjectView(VIEW_INSTANCE_SERVER)
	private String runAs = "";
	
	// Defaults to 22, the standard SSH port, in both the annotation and the initializer.
	@ObjectField(type = FieldType.INTEGER, defaultValue = "22")
	@ObjectView(VIEW_INSTANCE_SERVER)
	private int port = 22;
	
	// PASSWORD field type marks this value for masked entry; the getter still returns the plain
	// stored string.
	@ObjectField(type = FieldType.PASSWORD, defaultValue = "")
	@ObjectView(VIEW_INSTANCE_SERVER)
	private String password = "";

	@ObjectField(type = FieldType.TEXT_AREA, defaultValue = "")
	@ObjectView(VIEW_INSTANCE_SERVER)
	private String privateKey = "";
	
	@ObjectField(type = FieldType.PASSWORD, defaultValue = "")
	@ObjectView(VIEW_INSTANCE_SERVER)
	private String privateKeyPassphrase = "";

	// readOnly keeps this field from being edited in the form; it changes only through
	// setPublicKey.
	@ObjectField(type = FieldType.TEXT_AREA, defaultValue = "", readOnly = true)
	@ObjectView(VIEW_INSTANCE_SERVER)
	private String publicKey = "";
	
	// Template with {instance}, {payload} and {signature} placeholders; the REQUIRED validator
	// rejects an empty value when the form is saved.
	@ObjectField(type = FieldType.TEXT, defaultValue = "http://{instance}/authenticate.html?payload={payload}&signature={signature}")
	@Validator(type = ValidationType.REQUIRED)
	@ObjectView(VIEW_INSTANCE_SERVER)
	private String consoleLaunchURL = "http://{instance}/authenticate.html?payload={payload}&signature={signature}";
	
	// Boolean fields have no initializer, so Java's false matches the annotation default "false".
	@ObjectField(type = FieldType.BOOL, defaultValue = "false")
	@ObjectView(VIEW_APACHE_INTEGRATION)
	private boolean apacheIntegration;

	@ObjectField(type = FieldType.BOOL, defaultValue = "false")
	@ObjectView(VIEW_APACHE_INTEGRATION)
	private boolean updateHostsFile;
	
	// Integer fields without an initializer start at Java's 0, matching their "0" annotation
	// defaults.
	@ObjectField(type = FieldType.INTEGER, defaultValue = "0")
	@ObjectView(VIEW_APACHE_INTEGRATION)
	private int publicPort;
	
	@ObjectField(type = FieldType.TEXT_AREA, defaultValue = GUEST_AGENT_PUBLIC_KEY)
	@ObjectView(VIEW_GUEST)
	private String guestAgentPublicKey = GUEST_AGENT_PUBLIC_KEY;
	
	@ObjectField(type = FieldType.BOOL, defaultValue = "false")
	@ObjectView(VIEW_APPLICATION_PROXY)
	private boolean disableCompression;
	
	// The proxy timeouts and connection limit all default to 0; what 0 means is decided by the
	// code that reads them.
	@ObjectField(type = FieldType.INTEGER, defaultValue = "0")
	@ObjectView(VIEW_APPLICATION_PROXY)
	private int readTimeout;
	
	@ObjectField(type = FieldType.INTEGER, defaultValue = "0")
	@ObjectView(VIEW_APPLICATION_PROXY)
	private int connectTimeout;
	
	@ObjectField(type = FieldType.INTEGER, defaultValue = "0")
	@ObjectView(VIEW_APPLICATION_PROXY)
	private int connectionRequestTimeout;
	
	@ObjectField(type = FieldType.INTEGER, defaultValue = "0")
	@ObjectView(VIEW_APPLICATION_PROXY)
	private int maxConnections;

	// Returns the same key used in @ObjectDefinition.
	@Override
	public String getResourceKey() {
		return RESOURCE_KEY;
	}


	public int getConnectTimeout() {
		return connectTimeout;
	}


	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}


	public int getConnectionRequestTimeout() {
		return connectionRequestTimeout;
	}


	public void setConnectionRequestTimeout(int connectionRequestTimeout) {
		this.connectionRequestTimeout = connectionRequestTimeout;
	}


	public int getMaxConnections() {
		return maxConnections;
	}


	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public int getReadTimeout() {
		return readTimeout;
	}


	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}


	public String getGuestAgentPublicKey() {
		return guestAgentPublicKey;
	}


	public void setGuestAgentPublicKey(String guestAgentPublicKey) {
		this.guestAgentPublicKey = guestAgentPublicKey;
	}


	public boolean isDisableCompression() {
		return disableCompression;
	}


	public void setDisableCompression(boolean disableCompression) {
		this.disableCompression = disableCompression;
	}


	public String getCloudHostname() {
		return cloudHostname;
	}


	public void setCloudHostname(String cloudHostname) {
		this.cloudHostname = cloudHostname;
	}


	public String getRunAs() {
		return runAs;
	}


	public void setRunAs(String runAs) {
		this.runAs = runAs;
	}


	public int getPublicPort() {
		return publicPort;
	}


	public void setPublicPort(int publicPort) {
		this.publicPort = publicPort;
	}


	public boolean isUpdateHostsFile() {
		return updateHostsFile;
	}


	public void setUpdateHostsFile(boolean updateHostsFile) {
		this.updateHostsFile = updateHostsFile;
	}


	public boolean isApacheIntegration() {
		return apacheIntegration;
	}


	public void setApacheIntegration(boolean apacheIntegration) {
		this.apacheIntegration = apacheIntegration;
	}


	public String getPublicHostname() {
		return publicHostname;
	}


	public void setPublicHostname(String publicHostname) {
		this.publicHostname = publicHostname;
	}


	public String getHome() {
		return home;
	}


	public void setHome(String home) {
		this.home = home;
	}


	public String getConsoleLaunchURL() {
		return consoleLaunchURL;
	}


	public void setConsoleLaunchURL(String consoleLaunchURL) {
		this.consoleLaunchURL = consoleLaunchURL;
	}


	public String getHostname() {
		return hostname;
	}


	public void setHostname(String hostname) {
		this.hostname = hostname;
	}


	public String getUsername() {
		return username;
	}


	public void setUsername(String username) {
		this.username = username;
	}


	public int getPort() {
		return port;
	}


	public void setPort(int port) {
		this.port = port;
	}


	public String getPassword() {
		return password;
	}


	public void setPassword(String password) {
		this.password = password;
	}


	public String getPrivateKey() {
		return privateKey;
	}


	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}


	public String getPublicKey() {
		return publicKey;
	}


	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}


	public String getPrivateKeyPassphrase() {
		return privateKeyPassphrase;
	}


	public void setPrivateKeyPassphrase(String privateKeyPassphrase) {
		this.privateKeyPassphrase = privateKeyPassphrase;
	}
}

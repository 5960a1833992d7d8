/* Stand-in for the host platform's API, written for the VMSee plug-in: only what the plug-in calls. */
package com.elvevik.api.repository;

import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.context.properties.source.ConfigurationPropertyName;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * The saved singleton settings: the class's field defaults, overridden by the host's properties
 * named after the resource key, e.g. vmseeConfig.hostname.
 */
@Service
public class SingletonRepository {

	private final Environment environment;

	public SingletonRepository(Environment environment) {
		this.environment = environment;
	}

	public <T extends SingletonUUIDEntity> T getSingleton(Class<T> type) {
		try {
			T entity = type.getDeclaredConstructor().newInstance();
			return Binder.get(environment).bind(ConfigurationPropertyName.adapt(entity.getResourceKey(), '.'), Bindable.ofInstance(entity)).orElse(entity);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}

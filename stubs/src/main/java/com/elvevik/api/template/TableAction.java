/* Stand-in for the host platform's API, written for the VMSee plug-in: only what the plug-in calls. */
package com.elvevik.api.template;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(ElementType.TYPE)
public @interface TableAction {
	enum Target {
		ROW
	}

	enum Window {
		BLANK
	}

	String targetKey();

	String bundle();

	String resourceKey();

	Target target();

	Window window();

	String url();

	String icon();
}

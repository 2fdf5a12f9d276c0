/*
 * Hook for mappers that need the running app, which is set once the server is up.
 */
package com.calsatro.d20.common.rest.mapping.mappers.api;

import com.calsatro.d20.common.AbstractApp;

/**
 * A mapper that reads the running app; the server hands it over once started.
 */
public interface RequiresApp {

	void setAbstractApp(AbstractApp abstractApp);
}

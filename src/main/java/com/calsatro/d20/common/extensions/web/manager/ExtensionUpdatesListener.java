/*
 * Callbacks WebExtensionsManager invokes when a WebExtension is created, updated or deleted.
 */
package com.calsatro.d20.common.extensions.web.manager;

public interface ExtensionUpdatesListener
{
	void update(WebExtension extension);

	void create(WebExtension extension);

	void delete(WebExtension extension);
}

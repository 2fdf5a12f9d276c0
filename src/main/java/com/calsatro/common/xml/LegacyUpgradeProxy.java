/*
 * Declares a hook that resolves, and then returns, an upgraded replacement object.
 */
package com.calsatro.common.xml;

/**
 * Resolves a deserialized legacy object into its upgraded form.
 */
public interface LegacyUpgradeProxy {
	void resolveUpgradedObject();

	Object accessUpgradedObject();
}

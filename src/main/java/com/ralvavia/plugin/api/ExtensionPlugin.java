/*
 * An extension's life: open with the saved state, build its content and menu, then close and hand
 * back the state for the next open.
 */
package com.ralvavia.plugin.api;

import com.ralvavia.plugin.Plugin;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * A plugin shown in the extensions gump. It is opened with the state it saved when last closed.
 */
public interface ExtensionPlugin extends Plugin<ExtensionServices> {

	/**
	 * @param state the bytes returned by the last closeExtension, or null on first use
	 */
	void openExtension(ExtensionServices services, byte[] state);

	/**
	 * @return the state to keep until the next openExtension, or null for none
	 */
	byte[] closeExtension();

	/**
	 * The Swing content shown in the gump while the extension is open.
	 */
	JComponent buildExtensionContent();

	/**
	 * @return the items added to the extensions' context menu, or null for none
	 */
	List<JMenuItem> buildExtensionContextMenu();
}

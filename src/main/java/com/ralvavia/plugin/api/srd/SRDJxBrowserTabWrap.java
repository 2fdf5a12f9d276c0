/*
 * A tab whose content is an embedded browser panel, loaded with a page when a URL is given.
 */
package com.ralvavia.plugin.api.srd;

import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserBasicPanel;

/**
 * Tab showing an SRD page in the embedded browser. The panel is kept so that its browser can be
 * closed with the plugin.
 */
public class SRDJxBrowserTabWrap extends TabWrap {

	private final JxBrowserBasicPanel _panel;

	public SRDJxBrowserTabWrap(String name, String url) {
		super(name);
		_panel = new JxBrowserBasicPanel();
		// A null URL leaves the panel without a page.
		if (url != null) {
			_panel.loadURL(url);
		}
		// Hands the panel to the tab as its content.
		pokeContent(_panel);
	}

	public JxBrowserBasicPanel accessPanel() {
		return _panel;
	}
}

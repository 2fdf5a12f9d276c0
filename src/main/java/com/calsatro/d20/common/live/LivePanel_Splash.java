/*
 * Shows an empty panel while initialize starts the slideshow and then assigns the welcome panel.
 * The slideshow is therefore already running when the welcome panel appears.
 */
package com.calsatro.d20.common.live;

import com.sengent.jadvanced.panel.PanelFactory;

import javax.swing.JComponent;

/**
 * The first panel: the slideshow's splash image shows through an empty area while the slideshow is
 * loaded, then the welcome panel takes over.
 */
public final class LivePanel_Splash extends LivePanel_Abstract {

	@Override
	protected JComponent buildContent() {
		return PanelFactory.newClearPanel();
	}

	@Override
	protected void initialize() {
		final LiveFrameWRP wrp = accessWRP();
		wrp.accessSlideshow().startSlideshow();
		wrp.assignPanel(wrp.panelWelcome());
	}
}

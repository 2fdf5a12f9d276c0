/*
 * Base Swing panel for the bar shown over the map while an instrument is active: a title strip
 * with the instrument's name above a body supplied by subclasses. The constructor calls
 * buildContent unless delayContentBuild returns true. buildContent asks the subclass for an
 * optional left title-bar component and for the body. The optional cancel button calls
 * cancelCurrentInstrument on the instrument.
 */
package com.calsatro.d20.common.map.instrument;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.calsatro.d20.common.lf.D20TintPanel;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public abstract class MapInstrumentDropBar_Abstract extends D20TintPanel {

	public MapInstrumentDropBar_Abstract(MapInstrument_Default instrument, boolean showCancelButton) {
		super(D20LF.C.Tint.overlayBG());
		_instrument = instrument;

		// Overridden build methods called here run before any subclass constructor body, so a
		// subclass whose build methods need its own fields returns true and calls buildContent
		// itself.
		if (! delayContentBuild())
			buildContent(showCancelButton);
	}

	/**
	 * Override and return true if buildContent() should be delayed and called by
	 * subclass after superclass construction.
	 */
	protected boolean delayContentBuild() {
		return false;
	}

	/**
	 * The body returned by buildContent_Body is wrapped in a padded area that uses the
	 * map-instrument colours and border.
	 */
	protected final void buildContent(boolean showCancelButton) {
		add(D20PanelFactory.buildContent_NorthWithLine(buildContent_TitleBar(showCancelButton)), BorderLayout.NORTH);

		JComponent area = PanelFactory.newClearPanel(new BorderLayout(4, 0));
		area.setBackground(LAF.Colors.MAP_INSTRUMENT_BG);
		area.setForeground(LAF.Colors.MAP_INSTRUMENT_FG);
		area.add(buildContent_Body(), BorderLayout.CENTER);
		area.setBorder(D20LF.Brdr.padded(2));
		add(area, BorderLayout.CENTER);

		setBorder(LAF.Borders.MAP_INSTRUMENT_BORDER);
	}

	/**
	 * Returning null is the default; the title bar then gets side areas only if a cancel button is
	 * requested.
	 */
	protected JComponent buildContent_TitleBarLeft() {
		return null;
	}

	private JComponent buildContent_TitleBar(boolean showCancelButton) {
		JComponent discard = showCancelButton ? LAF.Button.miniXInWrapper(new DiscardAction()) : null;


		JLabel labelTitle = D20LF.L.labelCommon(_instrument.getName(), SwingConstants.CENTER, 17);
		labelTitle.setForeground(LAF.Colors.MAP_INSTRUMENT_HEADER_FG);
		JComponent area = LAF.Area.color(LAF.Colors.MAP_INSTRUMENT_HEADER_BG);
		area.add(labelTitle, BorderLayout.CENTER);

		JComponent titleBarLeft = buildContent_TitleBarLeft();
		boolean hasLeft = null != titleBarLeft;
		boolean hasRight = null != discard;
		// When either side has content, both side areas are created and passed to matchSize
		// together, so the centered title sits between two size-matched areas even if one of them
		// is empty.
		if (hasLeft || hasRight) {
			JComponent areaL = LAF.Area.clear();
			if (hasLeft)
				areaL.add(titleBarLeft, BorderLayout.WEST);

			JComponent areaR = LAF.Area.clear();
			if (hasRight)
				areaR.add(discard, BorderLayout.EAST);

			PanelFactory.matchSize(areaL, areaR);

			area.add(areaL, BorderLayout.WEST);
			area.add(areaR, BorderLayout.EAST);
		}

		return area;
	}

	private class DiscardAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent ae) {
			_instrument.cancelCurrentInstrument();
		}
	};

	/**
	 * Implemented by subclass to supply the content for the body.
	 */
	protected abstract JComponent buildContent_Body();

	/**
	 * Lets subclasses reach the instrument, for example to key stored settings by its class.
	 */
	protected final MapInstrument_Default accessInstrument() {
		return _instrument;
	}

	private final MapInstrument_Default _instrument;
}

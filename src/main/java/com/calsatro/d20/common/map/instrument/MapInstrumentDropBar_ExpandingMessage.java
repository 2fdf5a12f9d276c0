/*
 * Expander bar whose detailed body is an HTML pane and whose brief body is a plain label;
 * assignMessage sets both texts at once.
 */
package com.calsatro.d20.common.map.instrument;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;

public class MapInstrumentDropBar_ExpandingMessage extends MapInstrumentDropBar_Expander {

	public MapInstrumentDropBar_ExpandingMessage(AbstractApp app, MapInstrument_Default instrument, boolean showCancelButton) {
		super(app, instrument, showCancelButton);
	}

	/**
	 * Created lazily because the body is first requested while the superclass constructor builds
	 * content, before this class's constructor body runs; the field has no initializer, so the
	 * instance made then is kept.
	 */
	private JEditorPane accessShow() {
		if (null == _labelShow) {
			_labelShow = LAF.Text.htmlDropBar(null);
		}
		return _labelShow;
	}

	private JLabel accessHide() {
		if (null == _labelHide) {
			_labelHide = MapInstrumentDropBar_Message.buildLabel();
		}
		return _labelHide;
	}

	@Override
	protected JComponent accessContent_BodyShown() {
		return accessShow();
	}

	@Override
	protected JComponent accessContent_BodyHidden() {
		return accessHide();
	}

	public void assignMessage(String msgShown, String msgHidden) {
		accessShow().setText(msgShown);
		accessHide().setText(msgHidden);
	}

	private JEditorPane _labelShow;
	private JLabel _labelHide;

}

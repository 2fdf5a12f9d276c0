/*
 * Drop bar whose body is a single tinted label, with methods to set and read its text.
 */
package com.calsatro.d20.common.map.instrument;

import com.calsatro.d20.common.D20LF;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class MapInstrumentDropBar_Message extends MapInstrumentDropBar_Abstract {

	public MapInstrumentDropBar_Message(MapInstrument_Default instrument, boolean showCancelButton) {
		super(instrument, showCancelButton);
	}

	@Override
	protected JComponent buildContent_Body() {
		_labelMessage = buildLabel();
		return _labelMessage;
	}

	/**
	 * Static so that the expanding message bar can build the same label for its brief view.
	 */
	public static JLabel buildLabel() {
		JLabel labelMessage = D20LF.L.labelCommon("");
		labelMessage.setForeground(D20LF.C.Tint.overlayFG());
		return labelMessage;
	}

	/**
	 * The label exists once construction is complete, because buildContent_Body runs from the
	 * superclass constructor.
	 */
	public void assignMessage(String message) {
		_labelMessage.setText(message);
	}

	public String accessMessage() {
		return _labelMessage.getText();
	}

	private JLabel _labelMessage;
}

/*
 * Shows a decision sub-body with a multi-line text field, opening with the initial value. demand()
 * reloads the area from the last committed value and gives it focus. commit() stores what was
 * typed and refreshes the collapsed view, which shows that text, or a prompt when it is empty.
 * Edits made without a commit() are overwritten the next time demand() runs.
 */
package com.calsatro.d20.common.console;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.decision.DecisionVCSubBody;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.ScrollPaneConstants;

public class DecisionSubBody_TextArea
		extends DecisionVCSubBody {
	private final String _title;

	private final JTextArea _text;

	/**
	 * Last committed text; demand() restores the area from it, so it is the point edits fall back
	 * to.
	 */
	private String _textValue;

	public DecisionSubBody_TextArea(DecisionVC decision, String title, String initialValue) {
		super(decision, decision);
		_title = title;
		_textValue = initialValue;
		_text = D20LF.T.info(_textValue, 20);
	}

	/**
	 * Reads the live area, so the result can include edits that were never committed.
	 */
	public String accessText() {
		return _text.getText();
	}

	@Override
	protected String defineTitle() {
		return _title;
	}

	@Override
	protected JComponent buildSubBody() {
		JComponent area = LAF.Area.sPane(_text, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		area.setPreferredSize(new Dimension(200, 200));
		return area;
	}

	@Override
	public void demand() {
		_text.setText(_textValue);
		_text.requestFocus();
	}

	@Override
	protected JComponent accessCollapsedView() {
		String msg = _text.getText();
		// An empty text shows a prompt instead, used both as the label and its tooltip.
		if (msg.length() == 0)
			msg = "click to describe";

		JComponent label = D20LF.L.labelCommon(msg, SwingConstants.LEFT, 14);
		label.setBorder(D20LF.Brdr.padded(0, 2, 0, 2));
		PanelFactory.fixWidth(label, 10);
		label.setToolTipText(msg);

		return label;
	}

	@Override
	public void commit()
			throws UserVisibleException, UserCancelledException {
		_textValue = _text.getText();

		// Runs after the store, so the collapsed label is rebuilt from the text just committed.
		updateCollapsedView();
	}
}

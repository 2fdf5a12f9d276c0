/*
 * Keeps one original component and swaps the single centre child between it and a replacer's
 * content. Every swap removes all children first.
 */
package com.calsatro.d20.common.lf;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

/**
 * Shows its original content until a replacer's body is substituted, and the original again on
 * restore. Being layered, overlapping children can be brought forward or sent back.
 */
public class CanReplaceBodyPanel extends JLayeredPane implements CanReplaceBody {
	private JComponent _original;

	public CanReplaceBodyPanel() {
		setLayout(new BorderLayout());
	}

	public CanReplaceBodyPanel(JComponent original) {
		this();
		assignOriginalContent(original);
	}

	/**
	 * The content to show now and to come back to on restore.
	 */
	public void assignOriginalContent(JComponent original) {
		_original = original;
		show(original);
	}

	@Override
	public void substituteBody(BodyReplacer replacer) {
		// The replacer is asked for its content on each substitution. A null content leaves the
		// panel empty.
		show(replacer.provideContent());
	}

	@Override
	public void restoreBody() {
		// If no original has been assigned, restoring leaves the panel empty.
		show(_original);
	}

	private void show(JComponent content) {
		removeAll();
		if (null != content)
			add(content, BorderLayout.CENTER);
		// The children changed, so layout and painting must be redone.
		revalidate();
		repaint();
	}
}

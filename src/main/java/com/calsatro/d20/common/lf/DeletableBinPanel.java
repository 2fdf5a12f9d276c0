/*
 * Wraps a component in a coloured frame with a title row above it, holding a left-aligned label
 * and a small close button bound to the supplied action. The constructor sets the colours before
 * building the title row, because that row copies the panel's foreground and background.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Titled panel with an x button that runs the given delete action
 */
public class DeletableBinPanel extends JComponent {
	private JLabel _labelTitle;

	public DeletableBinPanel(
			JComponent content,
			String title,
			Color fg,
			Color bg,
			Action deleteAction
	) {
		setLayout(new BorderLayout(4,0));
		// The border uses the background colour at 3 pixels, so the frame matches the title strip.
		setBorder(BorderFactory.createLineBorder(bg, 3));
		setForeground(fg);
		setBackground(bg);
		
		add(buildContent_TitleAndToggle(title, deleteAction), BorderLayout.NORTH);
		
		add(content, BorderLayout.CENTER);
	}
	
	/**
	 * Called from the constructor, so an override runs before the subclass's own fields are
	 * initialized. It stores the title label, which accessTitleLabel later returns.
	 */
	protected JComponent buildContent_TitleAndToggle(String title, Action deleteAction) {
		_labelTitle = D20LF.T.labelCommon(title, 10);
		_labelTitle.setHorizontalAlignment(SwingConstants.LEFT);
		_labelTitle.setForeground(getForeground());
		
		final JPanel area = LAF.Area.color(getBackground());
		area.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
		area.add(_labelTitle, BorderLayout.CENTER);
		area.add(LAF.Button.miniXInWrapper(deleteAction), BorderLayout.EAST);
		
		return area;
	}

	public JLabel accessTitleLabel() {
		return _labelTitle;
	}
}

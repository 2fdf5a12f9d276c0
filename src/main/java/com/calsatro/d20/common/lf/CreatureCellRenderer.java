/*
 * Renders each creature in a list as a 32x32 image icon followed by its name. When the app is set
 * to show creature IDs, it also paints a tinted box holding the creature's number over the icon
 * area. A single label instance is reused for every cell. The creature stored in _mob by the last
 * render call is the one that paintComponent draws.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.util.ImageProvider;
import com.sengent.jadvanced.graphics.IconFactory;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class CreatureCellRenderer extends JLabel implements ListCellRenderer {
	private AbstractApp _app;
	protected ImageProvider _imgProvider;
	private Dimension _sizeImage, _sizeTint;

	/**
	 * This is set on each render call and read while painting, so painting depends on a render
	 * call having come first.
	 */
	private GenericCreatureModel _mob;

	public CreatureCellRenderer(AbstractApp app) {
		_imgProvider = app.accessImageProvider();
		_app = app;
		_sizeImage = new Dimension(32, 32);
		_sizeTint = new Dimension(21, 15);

		setFont(D20LF.F.common((float) 12.0));
		setBackground(D20LF.C.selectedBG());
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		_mob = (GenericCreatureModel) value;
		setIcon(buildIcon(_mob));
		setText(_mob.getName());

		// The label is opaque only when selected, so the selection background shows; otherwise the
		// list's own background shows through.
		setOpaque(isSelected);
		setForeground(isSelected ? D20LF.C.selectedFG() : Color.BLACK);

		return this;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (_app.isCreatureIDShowing()) {
			// This centers the tint box on the 32x32 image: x is 16 - 10 = 6 and y is 16 - 7 = 9.
			int atX = _sizeImage.width / 2 - _sizeTint.width / 2;
			int atY = _sizeImage.height / 2 - _sizeTint.height / 2;

			g.setColor(D20LF.C.CreatureID.bg());
			g.fillRect(atX, atY, _sizeTint.width, _sizeTint.height);
			// The ID text is placed 10 pixels right of and 6 pixels below the box's corner.
			JAdvImageFactory.paintLabel(g, atX + 10, atY + 6, Long.toString(_mob.getUIN()), D20LF.F.common(Font.BOLD, (float) 12.0),

			D20LF.C.CreatureID.fg());
		}
	}

	protected Icon buildIcon(GenericCreatureModel mob) {
		return IconFactory.newImageIcon(_imgProvider.getCreatureImage(mob.getImageID()), _sizeImage, this);
	}

}

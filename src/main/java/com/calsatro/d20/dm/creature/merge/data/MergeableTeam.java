/*
 * Shows a creature's team as a right-aligned label whose text is the team name and whose icon is a
 * 12 by 12 swatch filled with the team color, reading and writing the team byte directly.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

final class MergeableTeam extends MergeableLabeledValue<Byte> {
	@Override
	protected String peekLabelText() {
		return "Team";
	}
	
	@Override
	protected String formatData(final Byte data) {
        final String name = D20LF.Team.name(data);
		// The team named "No Border" gets empty text, leaving only its color swatch.
		return "No Border".equals(name) ? "" : name;
	}

	@Override
	Byte peekData(CreatureTemplate template) {
		return template.getTeam();
	}

	@Override
	void pokeData(CreatureTemplate template, Byte team) {
		template.setTeam(team);
	}


	@Override
	protected JLabel buildLabel() {
		final JLabel label = LAF.Label.right("");
		// Text sits left of the icon, so the swatch lands at the label's right edge.
		label.setHorizontalTextPosition(SwingConstants.LEFT);
		return label;
	}


	@Override
	protected void updateContentMore(JLabel label, Byte data) {
        BufferedImage image = JAdvImageFactory.newFilled(12, 12, D20LF.Team.color(data));
		label.setIcon(new ImageIcon(image));
	}
}

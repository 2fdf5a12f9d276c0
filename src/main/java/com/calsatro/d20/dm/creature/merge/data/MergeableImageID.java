/*
 * Shows a creature's portrait as a 50 by 50 icon and copies only its image ID when applied. The
 * whole template serves as the data so the icon renderer can read it, while comparison uses the
 * image ID alone.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.lf.ScaledIconByCreatureImageIDCellRenderer;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;

class MergeableImageID extends MergeableData<CreatureTemplate> {
	private JLabel _labelPortrait;

	@Override
	JComponent buildContent() {
		_labelPortrait = new JLabel();
		return LAF.Area.Floating.horizontal(_labelPortrait);
	}

	@Override
	void updateContent(CreatureTemplate template) {
		_labelPortrait.setIcon(ScaledIconByCreatureImageIDCellRenderer.buildIcon(template,
				new Dimension(50, 50), peekApp().accessImageProvider(), _labelPortrait, false));
	}

	@Override
	CreatureTemplate peekData(CreatureTemplate template) {
		return template;
	}

	@Override
	void pokeData(CreatureTemplate template, CreatureTemplate data) {
		short imageID = data.getImageID();
		template.setImageID(imageID);
	}

	/**
	 * Comparison uses the boxed image ID rather than the template object.
	 */
	@Override
	protected Object peekComparison(CreatureTemplate template) {
		return Short.valueOf(template.getImageID());
	}
}

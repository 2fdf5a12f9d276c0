/*
 * Shows and merges a creature's space and reach as one labeled value held in a two-element byte
 * array, with index 0 for the face width and index 1 for the reach. Both are printed in the app's
 * units as "space / reach", and that same text is what gets compared.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;

import java.awt.Dimension;

final class MergeableSpaceAndReach extends MergeableLabeledValue<Byte[]> {
    @Override
	protected String formatData(Byte[] data) {
        AbstractApp<?> app = peekApp();
        return app.formatUnits(data[0].intValue()) + " / " + app.formatUnits(data[1].intValue());
	}

	@Override
    Byte[] peekData(CreatureTemplate template) {
        return new Byte[]{Byte.valueOf((byte) template.getFace().width), template.getReach()};
	}
	
    @Override
    void pokeData(CreatureTemplate template, Byte[] data) {
        final int width = data[0].intValue();
		// Only one width is stored, so the face is written back as a square with that side.
		template.setFace(new Dimension(width,width));
        template.setReach(data[1]);
	}

	@Override
	protected String peekLabelText() {
		return "Space / Reach";
	}

	@Override
	protected Object peekComparison(CreatureTemplate template) {
		return formatData(peekData(template));
	}
}

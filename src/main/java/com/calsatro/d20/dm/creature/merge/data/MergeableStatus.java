/*
 * Lists a creature's status names as rows, each with its status icon scaled to 20 by 20 pixels,
 * and merges two status lists into a sorted union.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.lf.D20ImageEffects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

final class MergeableStatus extends MergeableBox<ArrayList<String>, String> {
	@Override
	protected List<String> buildRows(ArrayList<String> data) {
		return data;
	}

	@Override
	protected JComponent buildRow(String rowData) {
		JLabel label = buildValueRow(rowData, rowData);
		
		ImageIcon icon = peekApp().accessBinder_Status().accessIcon(rowData);
		// Each binder icon is rescaled, so every row gets the same icon size whatever the size of
		// the source image.
		icon = new ImageIcon(D20ImageEffects.rescale(icon.getImage(), 20, 20, label));
		label.setIcon(icon);
		
		return label;
	}

	@Override
    ArrayList<String> peekData(CreatureTemplate template) {
        return new ArrayList<String>(template.accessStatusList());
	}

	@Override
    void pokeData(CreatureTemplate template, ArrayList<String> data) {
        template.setStatus(data);
	}

	@Override
	MergeOp[] supportedOps() {
		return CAN_MERGE;
	}

	@Override
	ArrayList<String> merge(ArrayList<String> incoming, ArrayList<String> existing) {
		
        // The set drops duplicates from both sides, and sorting then puts the result in natural
        // string order; for example, existing [b, a, b] and incoming [c, a] give [a, b, c].
        Set<String> merged = new HashSet<String>(existing);
        merged.addAll(incoming);
		
		ArrayList<String> sorted = new ArrayList<String>(merged);
		Collections.sort(sorted);
		return sorted;
	}

	@Override
	public String peekTitle() {
		return "Status";
	}
}

/*
 * Keyed template change that replaces a creature's trait list under the key returned by peekKey.
 * Its confirmation is "Traits: " followed by ObjectCommon's formatting of the list.
 */
package com.calsatro.d20.common.creature.change;

import com.evrenix.common.ObjectCommon;
import com.evrenix.magehand.data.DataKey;
import com.calsatro.d20.common.creature.model.Trait;
import com.calsatro.d20.common.creature.model.TraitsDK;

import java.util.ArrayList;

public class ChangeOfTraits extends ChangeOfDataKeyed< ArrayList<Trait> > {

	private static final long serialVersionUID = 6099915801870907810L;

	public ChangeOfTraits(long targetUIN, ArrayList<Trait> data) {
		super(targetUIN, data);
	}

	@Override
	protected String formatConfirmation(ArrayList<Trait> data) {
		return "Traits: "+ObjectCommon.formatList(data);
	}

	@Override
	protected DataKey<ArrayList<Trait>> peekKey() {
		return new TraitsDK();
	}

}

/*
 * Ties a template change to one keyed data slot. The final acquireData and apply read and write
 * through the key from peekKey. Subclasses therefore supply only the key and the confirmation
 * text.
 */
package com.calsatro.d20.common.creature.change;

import com.evrenix.magehand.data.DataKey;
import com.calsatro.d20.common.creature.CreatureTemplate;

import java.io.Serializable;

public abstract class ChangeOfDataKeyed<D extends Serializable> extends CreatureTemplateChange<D> {

	private static final long serialVersionUID = -2094287168393405033L;

	public ChangeOfDataKeyed(long targetUIN, D data) {
		super(targetUIN, data);
	}

	protected abstract DataKey<D> peekKey();
	
	@Override
	public final D acquireData(CreatureTemplate template) {
		return template.peekData(peekKey());
	}

	@Override
	protected final void apply(D data, CreatureTemplate template) {
		template.pokeData(peekKey(), data);
	}

}

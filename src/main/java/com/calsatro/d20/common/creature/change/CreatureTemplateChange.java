/*
 * Serializable change aimed at one creature by its UIN, with a data payload fixed at construction.
 * apply(template) passes the stored payload to the subclass apply. formatConfirmation() describes
 * the stored payload, while formatConfirmation(template) describes the template's current data
 * read through acquireData.
 */
package com.calsatro.d20.common.creature.change;

import com.calsatro.d20.common.creature.CreatureTemplate;

import java.io.Serializable;

public abstract class CreatureTemplateChange<D extends Serializable> implements Serializable {

	private static final long serialVersionUID = -5263626759419021458L;

	private final D _data;
	
	private final long _uin;
	
	public CreatureTemplateChange(long targetUIN, D data) {
		this._uin = targetUIN;
		this._data = data;
	}
	
	public long getTargetUIN() {
		return _uin;
	}
	
	public abstract D acquireData(CreatureTemplate template);
	
	
	
	protected abstract void apply(D data, CreatureTemplate template);
	
	public final void apply(CreatureTemplate template) {
		apply(_data, template);
	}
	
	public final String formatConfirmation() {
		return formatConfirmation(_data);
	}
	
	
	public final String formatConfirmation(CreatureTemplate template) {
		return formatConfirmation(acquireData(template));
	}

	protected abstract String formatConfirmation(D data);
}

/*
 * Pairs a reference to a stored creature template with a snapshot of the fields the library shows.
 * assignTemplate moves the base reference and refreshes the snapshot and encryption flag in one
 * step. accessTemplate resolves the reference off the event thread. The setters change only the
 * snapshot and leave the template as it is.
 */
package com.calsatro.d20.dm.creature;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.storedobject.StoredObjectRef;
import com.sengent.common.control.exception.UserVisibleException;

/**
 * Stored reference to a creature template of the creature library. It keeps its own copy of the
 * name, module, challenge rating, image and team, so the library can list and filter creatures
 * without loading them.
 */
public final class StoredCreatureTemplateReference extends StoredObjectRef<CreatureTemplate> {
	/**
	 * assignTemplate leaves the challenge rating empty rather than "0" when the template has none.
	 */
	private String _creatureName, _creatureModuleName, _creatureCR;
	private short _imageID;
	private byte _team;

	/**
	 * The fields are a snapshot. Later changes to the template appear only after assignTemplate
	 * runs again.
	 */
	public StoredCreatureTemplateReference(CreatureTemplate template) {
		assignTemplate(template);
	}

	public void assignTemplate(CreatureTemplate template) {
		// The reference moves first, then the snapshot is read from the same template, so the two
		// describe one object. A null template fails no later than the first getter.
		super.assignObject(template);

		_creatureName = template.getName();
		_creatureModuleName = template.getModuleName();
		// The challenge rating is what the template keeps as its experience points; "0" is none.
		String cr = template.getExperiencePoints();
		// Both null and "0" become empty, so a template holding "0" lists with a blank challenge
		// rating while one holding "2" keeps "2".
		_creatureCR = (null == cr || "0".equals(cr)) ? "" : cr;
		_imageID = template.getImageID();
		_team = template.getTeam();
		setEncrypted(template.isEncrypted());
	}

	/**
	 * Accesses the referenced template. Must not be called on the event thread.
	 */
	public CreatureTemplate accessTemplate() throws UserVisibleException {
		D20LF.throwIfEventThread();

		try {
			return accessObject();
		} catch (Exception e) {
			// Checked and runtime failures alike come back as one user-visible error that names
			// the creature through toString.
			throw new UserVisibleException("Creature not available: " + this, e);
		}
	}

	@Override
	public String toString() {
		return _creatureName + " (ID: " + accessID() + ")";
	}

	public String getCreatureName() {
		return _creatureName;
	}

	public void setCreatureName(String name) {
		_creatureName = name;
	}

	public String getCreatureModuleName() {
		return _creatureModuleName;
	}

	public void setCreatureModuleName(String name) {
		_creatureModuleName = name;
	}

	public String getCreatureCR() {
		return _creatureCR;
	}

	public void setCreatureCR(String cr) {
		_creatureCR = cr;
	}

	public short getImageID() {
		return _imageID;
	}

	public void setImageID(short imageID) {
		_imageID = imageID;
	}

	public byte getTeam() {
		return _team;
	}

	public void setTeam(byte team) {
		_team = team;
	}

//-----UNSAFE [begin]

	@Deprecated
	public StoredCreatureTemplateReference() {
		// The no-argument form leaves the module name null and the image and team at zero; only
		// the name and challenge rating start empty.
		_creatureName = "";
		_creatureCR = "";
	}

//-----UNSAFE [end]

}

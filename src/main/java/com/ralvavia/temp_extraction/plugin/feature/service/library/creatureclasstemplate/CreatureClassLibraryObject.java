/*
 * Meets the LibraryObject contract with fixed answers: null type and name, level 0, a setName that
 * stores nothing, and same reporting no match for any object.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.creatureclasstemplate;

import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.calsatro.util.CryptUtil;

import java.io.Serializable;

public class CreatureClassLibraryObject extends LibraryObject implements Serializable, CryptUtil.Encryptable {

	@Override
	public String getType() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public int getLevel() {
		return 0;
	}

	@Override
	public void setName(String name) {

	}

	@Override
	public boolean same(LibraryObject object) {
		return false;
	}

}

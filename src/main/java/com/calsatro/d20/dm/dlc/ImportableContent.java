/*
 * Wraps one archive key as an entry in a list of importable files; toString shows the key itself.
 */
package com.calsatro.d20.dm.dlc;

/**
 * One file of a product's archive that may be imported, named by its key in the archive (e.g.
 * "CTR/orc.png").
 */
public final class ImportableContent {
	private final String _key;

	public ImportableContent(String key) {
		_key = key;
	}

	public String getKey() {
		return _key;
	}

	@Override
	public String toString() {
		return _key;
	}
}

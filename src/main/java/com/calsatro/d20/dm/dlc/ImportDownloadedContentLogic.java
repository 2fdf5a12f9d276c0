/*
 * Every chosen key is handled in the constructor. Image keys are gathered into one batch first.
 * Each other key then goes to an importer by its top folder and file ending, and a key matching
 * none is skipped without being reported. A failed batch or key is logged and recorded but does
 * not stop the rest. Afterwards the given downloaded copy is removed with its info and thumbnail,
 * and the parent list is reread.
 */
package com.calsatro.d20.dm.dlc;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.common.util.GlavBall;
import com.calsatro.common.util.Stoppable;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.MarketplaceContentLibrary;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.JudgeFolderManager;
import com.calsatro.d20.dm.JudgeTempDir;
import com.calsatro.d20.dm.creature.StoredCreatureTemplateReference;
import com.calsatro.d20.dm.handout.HandoutTemplate;
import com.calsatro.d20.dm.handout.StoredHandoutReference;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.StoredMapReference;
import com.calsatro.d20.dm.portable.DecisionVC_AcceptUploadedCreature;
import com.calsatro.res.RESCommon;
import com.calsatro.res.server.ResWiring;
import com.calsatro.util.CryptUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;

/**
 * Imports the chosen files of a product's archive into the open campaign: images into their
 * categories, creatures, maps and handouts (each packed with its own images) into the libraries,
 * rules and reference jars into the add-on folders and script files into the scripts folder.
 * Content that came encrypted is kept encrypted with the license holder's content key. Creating it
 * runs the import; the report goes to the callback, or is shown when there is none.
 */
public final class ImportDownloadedContentLogic {
	private static final Logger lg = LoggingManager.getLogger(ImportDownloadedContentLogic.class);

	/**
	 * A key whose top folder is one of these goes into the image batch, not to the per-key
	 * importers.
	 */
	static final List<String> RES_CATEGORIES = Arrays.asList("CTR", "FLR", "ITEM", "MARKERS", "LIGHTS", "STATUS", RESCommon.MANUALLY_SPECIFIED);

	private final DM _dm;
	private final GlavBall _ball;
	private final boolean _encrypted;
	/**
	 * Filled by every importer; the callback receives this same object.
	 */
	private final ContentImportReport _report = new ContentImportReport();

	public ImportDownloadedContentLogic(DM dm, GlavBall ball, Set<String> keys, File toDelete, DownloadedContentGump parent, boolean encrypted,
			Consumer<ContentImportReport> callback) {
		_dm = dm;
		_ball = ball;
		_encrypted = encrypted;

		try {
			// Images go in first, in a single call, before the creatures, maps and handouts that
			// may refer to them.
			importImages(keys);
		} catch (Exception e) {
			lg.error("Failed to import images", e);
			_report.recognizeFailure("images: " + e.getMessage());
		}

		for (String key : keys)
			try {
				// categoryOf gives "" for a key without a slash, so such a key matches no branch.
				final String category = categoryOf(key);
				if ("creature".equals(category) && key.endsWith(".d20_ctr"))
					importCreatures(key);
				else if ("maps".equals(category) && key.endsWith(".d20_map"))
					importMaps(key);
				else if ("handout".equals(category) && key.endsWith(".d20_handout"))
					importHandouts(key);
				else if (JudgeFolderManager.CATEGORY_RULES.equals(category) || JudgeFolderManager.CATEGORY_SRD.equals(category))
					importAddon(category, key);
				else if (RESCommon.SCRIPT.equals(category))
					importScript(key);
			} catch (Exception e) {
				lg.error("Failed to import " + key, e);
				_report.recognizeFailure(key + ": " + e.getMessage());
			}

		if (null != toDelete) {
			// The product's encrypted file, info and thumbnail are deleted even when some keys
			// failed.
			toDelete.delete();
			MarketplaceContentLibrary.defineInfoFile(toDelete).delete();
			MarketplaceContentLibrary.defineThumbnailFile(toDelete).delete();
		}
		if (null != parent)
			parent.refresh();

		lg.info("Imported: " + _report);
		// With no callback, a summary is shown: 5 items and one failure give "Imported 5 items."
		// followed by the failed key and its message.
		if (null != callback)
			callback.accept(_report);
		else
			D20LF.Dlg.showInfo(dm.accessFrame(), "Imported " + _report.countImported() + " items."
					+ (_report.peekFailures().isEmpty() ? "" : "\n\nThese could not be imported:\n" + String.join("\n", _report.peekFailures())));
	}

	/**
	 * The top folder of a key: "CTR/Acme/orc.png" gives "CTR".
	 */
	static String categoryOf(String key) {
		final int slash = key.indexOf('/');
		return (slash < 0) ? "" : key.substring(0, slash);
	}

	/**
	 * The chosen image keys go into the resources together, as one archive of their own.
	 */
	private void importImages(Set<String> keys) throws Exception {
		final File tempDir = JudgeTempDir.createTempDir();
		try {
			boolean any = false;
			for (String key : keys)
				if (RES_CATEGORIES.contains(categoryOf(key))) {
					// Each image is written under the temporary folder at its own key path, so the
					// rebuilt archive keeps the same keys.
					final File file = FileLibrary.within(tempDir, key);
					FileLibrary.ensurePathExists(file);
					FileLibrary.writeDataToFile(_ball.unpackToMemory(key), file);

					final String category = categoryOf(key);
					// Records the image's folder under its category: "CTR/Acme/Orcs/orc.png" gives
					// the rest "Acme/Orcs/orc.png" and the folder "Acme/Orcs", while "CTR/orc.png"
					// gives "".
					final String rest = key.substring(category.length() + 1);
					final int slash = rest.lastIndexOf('/');
					_report.recognizeRES(category, (slash < 0) ? "" : rest.substring(0, slash));
					any = true;
				}
			// With no image keys, nothing is packed, and the finally block still removes the
			// temporary folder.
			if (!any)
				return;

			final File packed = File.createTempFile("dlcimport", ".glav");
			packed.deleteOnExit();
			GlavBall.packDirToFile(tempDir, packed, new Stoppable(), null);
			final GlavBall images = new GlavBall(packed, GlavBall.FORMAT_VERSION);
			// The resources import the rebuilt batch with the DM's crypt packet, and keep the
			// images encrypted when the product was.
			_dm.accessRES().importCategoryEntities(images, _dm.getCryptPacket(), _encrypted);
			images.close();
			packed.delete();
		} finally {
			// Runs on every path, including the early return and a failed import.
			FileLibrary.deleteEntireTree(tempDir);
		}
	}

	/**
	 * An entry packed with its own images: those go into the resources first.
	 */
	private GlavBall openInner(String key) throws IOException {
		// Unpacks the entry's bytes from the product archive and opens them in memory as a
		// separate archive.
		return new GlavBall(_ball.unpackToMemory(key));
	}

	private void importCreatures(String key) throws Exception {
		final GlavBall inner = openInner(key);
		// The wiring from importing this entry's images is applied to the extracted templates
		// before they are stored, so the image import has to come first.
		final ResWiring wiring = _dm.accessRES().importCategoryEntities(inner, _dm.getCryptPacket(), _encrypted);
		final List<CreatureTemplate> templates = DecisionVC_AcceptUploadedCreature.extractTemplates(_dm, inner);
		DecisionVC_AcceptUploadedCreature.rewireCreatures(templates, wiring);
		for (CreatureTemplate template : templates) {
			final StoredCreatureTemplateReference ref = new StoredCreatureTemplateReference(template);
			// Each template becomes a stored reference in the creature library, and its id goes
			// into the report.
			_dm.accessStoredObjManager().addReference("creature", ref);
			_report.recognizeCreature(ref.getID());
		}
	}

	private void importMaps(String key) throws Exception {
		final GlavBall inner = openInner(key);
		_dm.accessRES().importCategoryEntities(inner, _dm.getCryptPacket(), _encrypted);
		// An entry may hold several maps; each .d20_map inside is read from XML and added to the
		// DM's stored maps.
		for (String innerKey : inner.getFileKeys())
			if (innerKey.endsWith(".d20_map")) {
				final StoredMapReference ref = new StoredMapReference((DMMapModel) XML.fromXML(inner.unpackToMemory(innerKey)));
				_dm.addStoredMap(ref);
				_report.recognizeMap(ref.getID());
			}
	}

	private void importHandouts(String key) throws Exception {
		final GlavBall inner = openInner(key);
		_dm.accessRES().importCategoryEntities(inner, _dm.getCryptPacket(), _encrypted);
		// Like importMaps, but adds each .d20_handout inside as a stored handout.
		for (String innerKey : inner.getFileKeys())
			if (innerKey.endsWith(".d20_handout")) {
				final StoredHandoutReference ref = new StoredHandoutReference((HandoutTemplate) XML.fromXML(inner.unpackToMemory(innerKey)));
				_dm.addStoredHandout(ref);
				_report.recognizeHandout(ref.getID());
			}
	}

	/**
	 * A rules or reference jar; encrypted content stays encrypted (".enc"), as the add-on loader
	 * expects of Marketplace jars.
	 */
	private void importAddon(String category, String key) throws Exception {
		// The file name is the key's last part, so a key ending in "/core.jar" gives "core.jar".
		final String name = key.substring(key.lastIndexOf('/') + 1);
		final File folder = new File(JudgeFolderManager.getPathByContentCategory(category));
		folder.mkdirs();

		final byte[] data = _ball.unpackToMemory(key);
		final File file;
		// Encrypted products are written with CryptUtil's extension added and are encrypted with
		// the DM's DLC key; otherwise the bytes are written unchanged.
		if (_encrypted) {
			file = FileLibrary.within(folder, name + CryptUtil.addExtension());
			CryptUtil.encrypt(data, file, _dm.getDLCKey());
		} else {
			file = FileLibrary.within(folder, name);
			FileLibrary.writeDataToFile(data, file);
		}
		// The report records the path actually written, with or without the extension.
		_report.recognizeRules(file.getPath());
	}

	private void importScript(String key) throws Exception {
		// Drops the script category and its slash from the key, so the rest of the key becomes the
		// path under res/scripts, with folders created as needed.
		final File file = FileLibrary.within(new File("res" + File.separator + "scripts"), key.substring(RESCommon.SCRIPT.length() + 1));
		FileLibrary.ensurePathExists(file);
		FileLibrary.writeDataToFile(_ball.unpackToMemory(key), file);
		_report.recognizeScript(file.getPath());
	}
}

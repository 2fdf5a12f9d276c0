/*
 * Runs the Create Map wizard as a resizable window over a working MapWizardDefinition, seeded from
 * the definition stored in preferences. WizardPage_MapType opens the sequence. On commit, the map
 * is built, an optional floor image from the final page is written and attached, the definition is
 * saved back to preferences, and the map is stored in the library with an offer to open it. The
 * image's file name and folder come either from the override fields or from the map's name and
 * module.
 */
package com.calsatro.d20.dm.console.mapwizard;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.map.scaling.AutoScalingImage;
import com.calsatro.d20.common.util.D20ImageUtil;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.CreateMapWRP;
import com.calsatro.d20.dm.console.mapeditor.Console_MapLibrary;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.StoredMapReference;
import com.calsatro.d20.dm.portable.ImageImportUtil;
import com.calsatro.d20.laf.wizard.WizardPage;
import com.calsatro.d20.laf.wizard.WizardWRP;
import com.calsatro.lf.MinPause;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

public final class MapWizardWRP extends WizardWRP {

	private static final Logger lg = LoggingManager.getLogger(MapWizardWRP.class);
	
	final DM _dm;

	final MapWizardDefinition _def;

	private String _suffix;

	public MapWizardWRP(DM dm) {
		_dm = dm;

		_def = MapWizardDefinition.glean(dm.accessPreferences().peekMapWizardDefinition());

		setResizable(true);
		setHovering(true);

		Dimension frameSize = dm.accessFrame().getSize();
		// Sizes the wizard to three quarters of the main frame; a 1600x1000 frame gives 1200x750.
		setPreferredSize(new Dimension((int) (frameSize.width * 0.75), (int) (frameSize.height * 0.75)));

		establishContent();
	}

	@Override
	protected void recognizeWindowClosed(WindowEvent we) {
		_dm.accessFrame().toFront();
	}

	/**
	 * A suffix of "Cave" gives "Create Map - Cave"; a null or empty suffix gives plain "Create
	 * Map".
	 */
	public String getTitle() {
		String title = "Create Map";

		if ((null != _suffix) && (!_suffix.isEmpty()))
			title += " - " + _suffix;

		return title;
	}

	/**
	 * Retitles the enclosing window right away once the wizard is shown; before that, only
	 * getTitle reflects the suffix.
	 */
	void pokeTitleSuffix(String suffix) {
		_suffix = suffix;

		Frame win = (Frame) SwingUtilities.windowForComponent(this);
		if (null != win) {
			win.setTitle(getTitle());
		}
	}

	@Override
	protected WizardPage buildFirstPage() {
		return new WizardPage_MapType(this);
	}

	@Override
	protected String commitMsg() {
		return "Creating Map...";
	}

	protected void commitWizard() throws UserVisibleException {
		// Free movement scales the cell count by 10 and the grid scale by 10, so 25x25 becomes
		// 250x250. This changes _def itself, so the definition saved to preferences below holds
		// the multiplied size.
		if(_def.isFreeMovement())
			_def.pokeDimension(new Dimension(_def.peekDimension().width * 10, _def.peekDimension().height * 10));
		
		DMMapModel map = _def.buildMap();
		
		if(_def.isFreeMovement()) {
			map.pokeGridScale(10);
		}
		
		// At commit the current page must be WizardPage_FinishMap, or this cast throws.
		WizardPage_FinishMap page = (WizardPage_FinishMap) peekCurrentPage();
		BufferedImage imgToWrite = page.peekImageToWrite();
		if (null != imgToWrite) {
			short tileId = writeImageFile(imgToWrite);
			
			// When a URL path is set, the written image is attached with its visibility mask set
			// to DM.MASK_ALL.
			if(_def.getURLPath() != null && !_def.getURLPath().isEmpty())
				attachToMap(map, tileId, true);
			else
				attachToMap(map, tileId, false);
		}

		map.getViewState().getPixelsPerCell();
		map.pokeFloorURLOffset(_def.getOffset());

		_dm.accessPreferences().pokeMapWizardDefinition(_def);

		_dm.savePreferences();

		MinPause paws = MinPause.quick();
		StoredMapReference reference = new StoredMapReference(map);
		_dm.addStoredMap(reference);

		Console_MapLibrary console = Console_MapLibrary.peek(_dm);
		if (console.isViewValid())
			console.updateTable();

		paws.conclude();

		if (D20LF.Dlg.showConfirmation(blocker(), "Your Map was successfully saved to the Library.\nOpen this Map now?")) {
			Console_MapLibrary.showMap(_dm, reference, blocker());
		}
	}

	/**
	 * With the override off, the image is named after the map.
	 */
	private String resolveImageFilename() {
		return (_def.isOverrideFilename()) ? _def.getImageFilename() : _def.getName();
	}

	/**
	 * Turns backslashes into slashes, splits on '/', encodes each segment, and rejoins the
	 * segments. StringTokenizer skips empty segments, so "My Maps\Caves//Deep/" becomes "My
	 * Maps/Caves/Deep" before encoding.
	 */
	private String resolveImagePath() {
		String path = (_def.isOverridePath()) ? _def.getImagePath() : _def.getModule();

		lg.debug("Raw image path: " + path);

		path = path.replace("\\", "/");

		StringBuilder safePath = new StringBuilder();

		StringTokenizer sToke = new StringTokenizer(path, "/");
		while (sToke.hasMoreTokens()) {
			String token = sToke.nextToken();

			String encoded = FileLibrary.encodeIllegalCharacters(token);
			safePath.append(encoded);

			if (sToke.hasMoreTokens())
				safePath.append('/');
		}

		String resolvedPath = safePath.toString();
		lg.debug("Resolved image path: " + resolvedPath);

		return resolvedPath;
	}

	/**
	 * Always writes JPG into the file chosen by ImageImportUtil and returns the imported image's
	 * id. A UserVisibleException passes through unchanged; any other failure is logged and wrapped
	 * with a fixed message.
	 */
	private short writeImageFile(BufferedImage img) throws UserVisibleException {

		String format = "JPG";
		
		format = format.toLowerCase();

		ImageImportUtil util = new ImageImportUtil(_dm, "FLR", resolveImageFilename(), resolveImagePath(), "." + format);
		try {
			util.resolve();

			D20ImageUtil.writeToFile(util.getFile(), img, this, D20ImageUtil.Format.JPG);

			return util.importCategoryImage();
		} catch (UserVisibleException uve) {
			throw uve;
		} catch (Exception e) {
			String msg = "Failed to write map image";
			LoggingManager.warn(CreateMapWRP.class, msg, e);
			throw new UserVisibleException(msg, e);
		}
	}

	/**
	 * The image's rectangle spans the whole map from the origin, using the map's size after any
	 * free-movement scaling.
	 */
	private void attachToMap(DMMapModel map, short id, boolean hidden) {
		// Add the image into the map
		Dimension mapSize = map.getSize();
		AutoScalingImage asi = new AutoScalingImage(id, new Rectangle(0, 0, mapSize.width,
				mapSize.height), "Map Floor", true, false);
		if(hidden)
			asi.setVisibilityMask(DM.MASK_ALL);
		map.accessBundle_AutoScalingImage().addASI(asi);
	}
}

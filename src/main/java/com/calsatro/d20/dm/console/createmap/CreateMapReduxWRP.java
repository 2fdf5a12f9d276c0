/*
 * Dialog for creating a map that moves between a map-type chooser and a configuration view with a
 * canvas, both shown inside one blocker panel. enterModeConfigureMap builds the configuration view
 * and canvas from an image and a pixels-per-cell value. Tool sub-modes temporarily hide the south
 * configuration view and take over the canvas. OK verifies the configuration and runs creation on
 * a blocker thread, which writes the optional floor image, attaches it, saves the settings as
 * preferences, adds the map to the library and offers to open it.
 */
package com.calsatro.d20.dm.console.createmap;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.common.map.scaling.AutoScalingImage;
import com.calsatro.d20.common.util.AlternateJPEGEncoder;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.CreateMapWRP;
import com.calsatro.d20.dm.console.mapeditor.Console_MapLibrary;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.StoredMapReference;
import com.calsatro.d20.dm.portable.ImageImportUtil;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.MinPause;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.win.MGWinUtil;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CreateMapReduxWRP extends D20OKCancelReadyPanel {

	final DM _dm;

	final BlockerView _blocker;

	/**
	 * Set by any change in the configuration view and cleared on return to the type chooser; it
	 * decides whether cancelling the dialog asks for confirmation.
	 */
	private boolean _userChange = false;

	private final JComponent _areaMapType;

	final CreateMapDefinition _def;

	private enum Mode {
		Type, Config;
	}

	private Mode _mode;

	private ConfigureMapVC _vcConfigureMap;

	private MapCanvasArea _areaMapCanvas;

	private final JComponent _areaSouth;

	/**
	 * Active tool sub-mode or null; while it is set, OK stays disabled and cancel is routed to it.
	 */
	private SubMode _subMode;

	final Point _offset;

	private String _suffix;

	public CreateMapReduxWRP(DM dm) {
		this._dm = dm;
		// Starts from the stored definition, with name, image filename and offset cleared by
		// glean.
		this._def = CreateMapDefinition.glean(dm.accessPreferences().peekCreateMapDefinition());

		Dimension frameSize = dm.accessFrame().getSize();
		// The dialog starts at three quarters of the main frame; for example, 1600x1000 gives
		// 1200x750.
		setPreferredSize(new Dimension((int) (frameSize.width * .75), (int) (frameSize.height * .75)));

		setResizable(true);
		setHovering(true);

		setEnabled_OK(false);

		this._mode = Mode.Type;

		this._areaMapType = LAF.Area.Floating.both(new MapTypeArea(this));
		this._blocker = LAF.Area.blocker(_areaMapType);

		setLayout(new BorderLayout());
		add(this._blocker, BorderLayout.CENTER);

		this._areaSouth = LAF.Area.clear();
		this._subMode = null;
		
		_offset = new Point(0,0);
	}

	MapCanvasArea peekCanvas() {
		return this._areaMapCanvas;
	}

	/**
	 * Replaces _vcConfigureMap and _areaMapCanvas on each call, and the change listener keeps OK
	 * enabled only while the view can create a map.
	 */
	private JComponent buildContentConfigureMap(Image img, Integer pps) {
		_vcConfigureMap = new ConfigureMapVC(this, img, pps);
		_vcConfigureMap.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				setEnabled_OK(_vcConfigureMap.isValidToCreateMap());
				_userChange = true;
			}
		});

		_areaSouth.removeAll();
		_areaSouth.add(this._vcConfigureMap.buildView());

		JComponent areaConfigureMap = LAF.Area.clear();

		this._areaMapCanvas = new MapCanvasArea(this, _vcConfigureMap);

		areaConfigureMap.add(_areaMapCanvas, BorderLayout.CENTER);
		areaConfigureMap.add(this._areaSouth, BorderLayout.SOUTH);

		setEnabled_OK(_vcConfigureMap.isValidToCreateMap());

		return areaConfigureMap;
	}

	private void pokeSouthContent(JComponent content) {
		_areaSouth.removeAll();
		if(null != content)
			_areaSouth.add(content);
		validate();
		repaint();
	}

	void enterSubMode(SubMode subMode) {
		this._subMode = subMode;

		// Hides the configuration view while a tool runs; OK stays disabled until leaveSubMode
		// checks validity again.
		pokeSouthContent(null);

		subMode.addressMapCanvas(this._areaMapCanvas);

		setEnabled_OK(false);
	}

	void leaveSubMode() {
		this._subMode = null;

		// Restores the existing view rather than building a new one, then returns the canvas to
		// its normal content.
		pokeSouthContent(_vcConfigureMap.getView());
		this._areaMapCanvas.resetContent();
		setEnabled_OK(_vcConfigureMap.isValidToCreateMap());
	}

	@Override
	protected void recognizeWindowOpened(WindowEvent we) {
		MGWinUtil.setEscapeButton(SwingUtilities.getWindowAncestor(this), getButtonCancel());
	}

	@Override
	protected void recognizeWindowClosed(WindowEvent we) {
		_dm.accessFrame().toFront();
	}

	void enterModeMapType() {
		setEnabled_OK(false);
		this._userChange = false;

		this._mode = Mode.Type;
		this._blocker.setContent(_areaMapType);
	}

	void enterModeConfigureMap(final Image img, final Integer pps) {
		SwingSafe.runWait(new SafeRunnable("enterModeConfigureMap") {

			@Override
			protected void safeRun() {
				_mode = Mode.Config;
				_blocker.setContent(buildContentConfigureMap(img, pps));
				// Focus is requested only after the new content is in the blocker.
				_vcConfigureMap.requestInitialFocus();
			}
		});
	}

	@Override
	public String getTitle() {
		String title = "Create Map";
		if (null != _suffix && !_suffix.isEmpty())
			title += " " + _suffix;
		return title;
	}

	void pokeTitleSuffix(String suffix) {
		this._suffix = suffix;

		// Before the dialog is in a window there is nothing to retitle, but later getTitle calls
		// still use the suffix.
		Frame win = (Frame) SwingUtilities.windowForComponent(this);
		if (null != win) {
			win.setTitle(getTitle());
		}
	}

	/**
	 * A verification failure throws before OK is disabled. The CreateMapLogic constructor starts
	 * the work thread, so creating the object is enough.
	 */
	protected void recognizePressedOK() throws Exception {
		_vcConfigureMap.verify();
		setEnabled_OK(false);
		new CreateMapLogic();
		haltOKRecognition();
	}

	private class CreateMapLogic extends BlockerControl {
		CreateMapLogic() {
			super(CreateMapLogic.class, "Creating Map...", _blocker);

			startThread();
		}

		/**
		 * The window is disposed only after createMap finishes; any failure shows an error and
		 * re-enables OK so the user can retry.
		 */
		protected void work() {
			try {
				createMap();
				disposeWindow();
			} catch (Exception e) {
				D20LF.Dlg.showError(_blocker, "Failed to create Map", e);
				setEnabled_OK(true);
			}
		}

		private void createMap() throws UserVisibleException {
			DMMapModel map = _def.buildMap();

			// A null image means no floor image, and the map is saved without one.
			BufferedImage img = _vcConfigureMap.manufactureImageOrNull(_blocker);
			if (null != img) {
				short tileId = writeImageFile(img);

				attachToMap(map, tileId);
			}

			// Settings are saved whether or not an image was written, so the next dialog starts
			// from them through glean.
			_dm.accessPreferences().pokeCreateMapDefinition(_def);
			_dm.savePreferences();
			
			// Add Map to Library / Refresh UI if needed
			MinPause paws = MinPause.quick();
			StoredMapReference reference = new StoredMapReference(map);
			_dm.addStoredMap(reference);
			Console_MapLibrary console = Console_MapLibrary.peek(_dm);
			if (console.isViewValid())
				console.updateTable();
			paws.conclude();

			// Open the Map
			if (D20LF.Dlg.showConfirmation(_blocker, "Your Map was successfully saved to the Library.\nOpen this Map now?"))
				Console_MapLibrary.showMap(_dm, reference, _blocker);
		}

		private String resolveImagePath() {
			// The image goes under the module name unless the path override is set.
			return _def.isOverridePath() ? _def.getImagePath() : _def.getModule();
		}

		private short writeImageFile(BufferedImage img) throws UserVisibleException {
			String format = "JPG";
			// Lowercased to give the ".jpg" extension; the case-insensitive test below then picks
			// the JPEG encoder.
			format = format.toLowerCase();

			ImageImportUtil util = new ImageImportUtil(_dm, "FLR", _def.getImageFilename(), resolveImagePath(), "." + format);
			try {
				util.resolve();

				if ("JPG".equalsIgnoreCase(format))
					AlternateJPEGEncoder.encode(img, util.getFile());
				else
					ImageIO.write(img, format, util.getFile());
				return util.importCategoryImage();
			} catch (UserVisibleException uve) {
				throw uve;
			} catch (Exception e) {
				String msg = "Failed to write map image";
				LoggingManager.warn(CreateMapWRP.class, msg, e);
				throw new UserVisibleException(msg, e);
			}
		}

		private void attachToMap(DMMapModel map, short id) {
			Dimension mapSize = map.getSize();

			// The floor image covers the whole grid, from cell (0,0) across the map's full size.
			AutoScalingImage asi = new AutoScalingImage(id, new Rectangle(0, 0, mapSize.width, mapSize.height), "Map Floor", true, false);
			map.accessBundle_AutoScalingImage().addASI(asi);
		}
	}

	@Override
	protected void recognizePressedCancel() throws Exception {
		// Each cancel backs out one level: a running tool is cancelled, configuration returns to
		// the type chooser, and only from the type chooser does the dialog close, after
		// confirmation if the user changed anything.
		if (null != _subMode) {
			_subMode.cancel();
			haltCancelRecognition();
		} else if (_mode == Mode.Config) {
			enterModeMapType();
			haltCancelRecognition();
		} else if (_userChange) {
			if (!D20LF.Dlg.showConfirmation(this, "Are you sure you wish to cancel?"))
				haltCancelRecognition();
		}
	}

	ConfigureMapVC peekConfigure() {
		return _vcConfigureMap;
	}
}

/*
 * Edits the current map's fog of war through a set of modes, each built once in the constructor
 * around this instrument, with one current at a time. Mouse events, keystrokes and drawing all
 * arrive here and are handed to _mode unchanged. The instrument keeps what the modes share: the
 * region selection, the grid and knot snapping switches, two scratch points and the drop bar,
 * whose text comes from the current mode. In this file only setMode, activate and deactivate call
 * a mode's enter and exit.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.common.console.Console_Abstract;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Abstract;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_ExpandingMessage;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.fow.Console_FogOfWar;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.ToggleMapInstrumentArea;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.KeyStroke;

/**
 * Edits the fog of war of the current map. The work is done by one mode at a time: visibility,
 * drawing, painting shapes, manipulating regions (with rotate, scale and unit-extend sub-modes),
 * lights and easy fog. The instrument keeps the region selection and the snapping switches the
 * modes share.
 */
public final class MapInstrument_FogOfWar extends MapInstrument_Default<DMMapModel> {

	/**
	 * A solid 3-pixel line; the modes draw with it in a dark colour, then draw BOUNDS_STROKE2 in a
	 * light one on top, giving a two-tone outline.
	 */
	public static final Stroke BOUNDS_STROKE = new BasicStroke(3f);
	/**
	 * A 1-pixel line dashed 4 pixels on, 4 off.
	 */
	public static final Stroke BOUNDS_STROKE2 = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 4f, 4f }, 0f);

	private final DM _dm;
	/**
	 * The console this instrument belongs to.
	 */
	final Console_FogOfWar _console;

	/**
	 * Shared by all modes, so a selection made in one mode is still there after switching to
	 * another.
	 */
	private final PolySelection _selection = new PolySelection();
	private final Point2D.Double _p1 = new Point2D.Double();
	private final Point2D.Double _p2 = new Point2D.Double();
	/**
	 * Grid snapping starts on and knot snapping off; the shared keys in ModeBase.action toggle
	 * them.
	 */
	private boolean _gridSnapping = true;
	private boolean _knotSnapping = false;

	private final VisibilityMode _modeVisibility;
	private final EditMode _modeDraw;
	private final PaintMode _modePaint;
	private final EditMode _modeManipulate;
	private final LightMode _modeLight;
	private final EasyMode _modeEasy;
	private final RotateMode _modeRotate;
	private final ScaleMode _modeScale;
	private final UnitExtendMode _modeUnitExtend;

	private ModeBase _mode;
	private MapInstrumentDropBar_ExpandingMessage _dropBar;
	private ToggleMapInstrumentArea<MapInstrument_FogOfWar> _toggle;

	public MapInstrument_FogOfWar(DM dm, Console_FogOfWar console) {
		super(dm.accessMapViewNative());
		_dm = dm;
		_console = console;
		_modeVisibility = new VisibilityMode(this);
		// Draw and manipulate are both EditMode, told apart by the flag passed here.
		_modeDraw = new EditMode(this, true);
		_modePaint = new PaintMode(this);
		_modeManipulate = new EditMode(this);
		_modeLight = new LightMode(this);
		_modeEasy = new EasyMode(this);
		_modeRotate = new RotateMode(this);
		_modeScale = new ScaleMode(this);
		_modeUnitExtend = new UnitExtendMode(this);
		// Visibility is the first mode.
		_mode = _modeVisibility;
	}

	@Override
	public String getName() {
		return "Fog of War";
	}

	DM accessDM() {
		return _dm;
	}

	@Override
	public Console_Abstract accessLinkedConsole() {
		return _console;
	}

	/**
	 * The toolbar toggle that shows whether this instrument is current.
	 */
	public void pokeExternallyBoundToggle(ToggleMapInstrumentArea<MapInstrument_FogOfWar> toggle) {
		_toggle = toggle;
	}

	// ================================================
	// modes

	public ModeBase getVisibilityMode() {
		return _modeVisibility;
	}

	public ModeBase getDrawMode() {
		return _modeDraw;
	}

	public ModeBase getPaintMode() {
		return _modePaint;
	}

	public ModeBase getManipulateMode() {
		return _modeManipulate;
	}

	public LightMode getLightMode() {
		return _modeLight;
	}

	public ModeBase getEasyMode() {
		return _modeEasy;
	}

	ModeBase getRotateMode() {
		return _modeRotate;
	}

	ModeBase getScaleMode() {
		return _modeScale;
	}

	ModeBase getUnitExtendMode() {
		return _modeUnitExtend;
	}

	public ModeBase peekMode() {
		return _mode;
	}

	/**
	 * Leaves the current mode for the given one and brings the console's tabs along. While this
	 * instrument is not current the mode only changes once it is.
	 */
	public void setMode(ModeBase mode) {
		if (null == mode || mode == _mode)
			return;
		// Read once, before any mode changes, so exit and enter follow the same answer.
		boolean current = isCurrent();
		if (current)
			_mode.exit();
		// _mode is set before assignSelf, so activate, which enters _mode, finds the new mode in
		// place.
		_mode = mode;
		if (current)
			_mode.enter();
		else
			assignSelf();
		// Null when built without a console; otherwise its mode area follows the new mode.
		if (null != _console)
			_console.updateModArea();
		updateDropBar();
	}

	/**
	 * Makes this the map's current instrument.
	 */
	public void assignSelf() {
		_dm.accessMapConsoleView().assignInstrument(this);
	}

	private boolean isCurrent() {
		return _dm.accessMapConsoleView().accessCurrentInstrument() == this;
	}

	@Override
	public void activate() {
		_mode.enter();
		if (null != _toggle)
			_toggle.updateIcons();
		accessMapView().makeBufferDirty();
	}

	@Override
	public void deactivate() {
		_mode.exit();
		if (null != _toggle)
			_toggle.updateIcons();
		accessMapView().makeBufferDirty();
		accessMapView().repaint();
	}

	// ================================================
	// selection and snapping

	public PolySelection accessSelection() {
		return _selection;
	}

	public void clearSelection() {
		_selection.clear();
	}

	public boolean peekGridSnapping() {
		return _gridSnapping;
	}

	public void pokeGridSnapping(boolean snapping) {
		_gridSnapping = snapping;
	}

	public boolean peekKnotSnapping() {
		return _knotSnapping;
	}

	public void pokeKnotSnapping(boolean snapping) {
		_knotSnapping = snapping;
	}

	/**
	 * A scratch point the modes share; its value holds only until the next use.
	 */
	public Point2D.Double p1() {
		return _p1;
	}

	/**
	 * The second scratch point; like p1 it is one shared object, so a caller that keeps it sees
	 * later writes.
	 */
	public Point2D.Double p2() {
		return _p2;
	}

	// ================================================
	// instrument

	/**
	 * Escape first drops the selection; a second one lets the instrument go.
	 */
	@Override
	public boolean cancel() {
		if (!_selection.isNoneSelected()) {
			_selection.clear();
			accessMapView().repaint();
			return false;
		}
		return true;
	}

	@Override
	public MapInstrumentDropBar_Abstract buildDropBar() {
		_dropBar = new MapInstrumentDropBar_ExpandingMessage(_dm, this, true);
		updateDropBar();
		return _dropBar;
	}

	@Override
	public void updateDropBar() {
		// Null until buildDropBar has run.
		if (null == _dropBar)
			return;
		// Index 0 is the full help and index 1 the folded line, as ModeBase.buildDropbarMessages
		// builds them.
		String[] messages = _mode.buildDropbarMessages();
		_dropBar.assignMessage(messages[0], messages[1]);
		_dropBar.revalidate();
	}

	@Override
	protected void leftPressedLogic(MouseEvent me) {
		_mode.leftPress(me);
	}

	@Override
	protected void leftReleasedLogic(MouseEvent me) {
		_mode.leftRelease(me);
	}

	@Override
	protected void rightPressedLogic(MouseEvent me) {
		_mode.rightPress(me);
	}

	@Override
	protected void rightReleasedLogic(MouseEvent me) {
		_mode.rightRelease(me);
	}

	@Override
	protected void mouseMovedLogic(MouseEvent me) {
		_mode.mouseMove(me);
	}

	@Override
	protected void mouseDraggedLogic(MouseEvent me) {
		_mode.mouseDrag(me);
	}

	@Override
	public void draw(Graphics2D g2, GenericMapView mapView) {
		// Modes draw only when a map is loaded, so none draws over an empty view.
		if (mapView.hasMap())
			_mode.draw(g2);
	}

	/**
	 * Keys go to the mode first; B and E then reach the visibility and manipulate modes from any
	 * mode.
	 */
	@Override
	public boolean interceptKeystroke(KeyEvent e) {
		// Only key presses count, so a key is acted on once and not again on its typed and
		// released events; without a map nothing is intercepted.
		if (e.getID() != KeyEvent.KEY_PRESSED || !accessMapView().hasMap())
			return false;
		KeyStroke key = KeyStroke.getKeyStrokeForEvent(e);
		// The mode goes first, so a mode can take a stroke before the mode-switching keys below
		// see it.
		if (_mode.action(key))
			return true;
		if (key.equals(HotKeys.ksTOGGLE_VISIBILITY_MODE)) {
			setMode(_modeVisibility);
			return true;
		}
		if (key.equals(HotKeys.ksEDIT_POLY)) {
			setMode(_modeManipulate);
			return true;
		}
		return false;
	}
}

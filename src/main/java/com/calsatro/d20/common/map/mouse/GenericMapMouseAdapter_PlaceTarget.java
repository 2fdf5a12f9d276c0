/*
 * Cell mouser for placing a target. Hovering highlights the cell under the pointer, a left release
 * places the target, and a right release opens a popup to cancel the target or choose its color.
 * The color is kept in mouserTarget.prp under the directory from getPrefFilePath, as key
 * colorTarget with the value "r,g,b,a". Subclasses supply placeTarget, clearTarget, the preference
 * path and any extra menu items. _targetPlaced decides whether the Cancel item is enabled.
 */
package com.calsatro.d20.common.map.mouse;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.map.GenericMapView;
import com.sengent.common.FileLibrary;
import com.sengent.common.control.CanBeCancelled;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public abstract class GenericMapMouseAdapter_PlaceTarget extends GenericMapMouseAdapter_Cell implements CanBeCancelled {
	private static final int TONE_1 = 245;
	private static final int TONE_2 = 180;
	private static final int ALPHA_1 = 190;
	/**
	 * Palette of 13 standard colors, each with alpha 190; a stored color must equal one of these
	 * exactly.
	 */
	private static final Color[] COLORS = new Color[] { alpha(Color.RED), alpha(Color.GREEN), alpha(Color.BLUE), alpha(Color.CYAN), alpha(Color.MAGENTA), alpha(Color.YELLOW), alpha(Color.ORANGE), alpha(Color.PINK), alpha(Color.WHITE), alpha(Color.LIGHT_GRAY), alpha(Color.GRAY), alpha(Color.DARK_GRAY), alpha(Color.BLACK) };
	private static final String PROP_COLOR = "colorTarget";
	/**
	 * Last hovered cell, null until the first move or while the pointer is off every cell.
	 */
	private Point _mouserLocation = INACTIVE_LOCATION;
	private boolean _targetPlaced = false;
	private Color _colorTarget;

	private static Color alpha(Color color) {
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), ALPHA_1);
	}

	public GenericMapMouseAdapter_PlaceTarget(GenericMapView mapView) {
		super(mapView);
	}

	protected abstract String getPrefFilePath();

	/**
	 * The path is concatenated directly, so it must end with a separator; for example, "prefs/"
	 * gives "prefs/mouserTarget.prp".
	 */
	private File getPrefFile() {
		return new File(getPrefFilePath() + "mouserTarget.prp");
	}

	/**
	 * Falls back to COLORS[0] whenever the stored value is missing, malformed or not in the
	 * palette. For example, "255,0,0,190" matches red; "255,0,0,255" parses but fails the palette
	 * check; "1,2" throws and is logged.
	 */
	private void loadColor() {
		Properties props = new Properties();
		FileLibrary.loadProperties(props, getPrefFile());
		_colorTarget = null;
		String color = props.getProperty(PROP_COLOR);
		if (color != null) {
			StringTokenizer sToke = new StringTokenizer(color, ",");
			try {
				// Needs four tokens. Too few throws NoSuchElementException, a non-number throws
				// NumberFormatException, and a component outside 0–255 makes Color throw; each is
				// caught. Extra tokens are ignored.
				_colorTarget = new Color(Integer.parseInt(sToke.nextToken()), Integer.parseInt(sToke.nextToken()), Integer.parseInt(sToke.nextToken()), Integer.parseInt(sToke.nextToken()));
			} catch (Exception e) {
				LoggingManager.warn(GenericMapMouseAdapter_PlaceTarget.class, "Ignored pretending color " + color);
			}
		}
		if (_colorTarget == null)
			_colorTarget = COLORS[0];

		for (int i = 0; i < COLORS.length; i++) {
			if (COLORS[i].equals(_colorTarget))
				return;
		}

		_colorTarget = COLORS[0];
	}

	/**
	 * Writes a fresh Properties holding only this key. On an IOException the failure is logged and
	 * the in-memory color still changes.
	 */
	private void saveColor(Color color) {
		_colorTarget = color;

		Properties props = new Properties();
		props.put(PROP_COLOR, Integer.toString(_colorTarget.getRed()) + "," + Integer.toString(_colorTarget.getGreen()) + "," + Integer.toString(_colorTarget.getBlue()) + "," + Integer.toString(_colorTarget.getAlpha()));
		try {
			File file = getPrefFile();
			FileLibrary.storeProperties(props, file, file.getName());
		} catch (IOException ioe) {
			LoggingManager.warn(GenericMapMouseAdapter_PlaceTarget.class, "Failed to loadProperties()", ioe);
		}
	}

	/**
	 * Re-reads the file on every call, so it returns the persisted color rather than the last
	 * in-memory one.
	 */
	public Color accessColor() {
		loadColor();
		return new Color(_colorTarget.getRed(), _colorTarget.getGreen(), _colorTarget.getBlue(), _colorTarget.getAlpha());
	}

	@Override
	public String getName() {
		return "Target";
	}

	@Override
	public final void signalCancel(String reason) {
		// The flag is cleared first so the subclass sees no placed target while clearTarget runs.
		_targetPlaced = false;
		clearTarget();
	}

	public abstract void clearTarget();

	public abstract void placeTarget(Point location);

	@Override
	protected void leftPressed(MouseEvent me, Point location) {
	}

	@Override
	protected void rightPressed(MouseEvent me, Point location) {
	}

	@Override
	protected void leftReleased(MouseEvent me, Point location) {
		// A release off any cell places nothing, but the view still repaints.
		if (location != INACTIVE_LOCATION) {
			_targetPlaced = true;
			placeTarget(location);
		}
		
		_mapView.repaint();
	}

	@Override
	protected void rightReleased(MouseEvent me, Point location) {
		// A new menu is built on each right release, so Cancel's enabled state reflects the
		// current _targetPlaced.
		new MouserMenu().showMenu(_mapView, me.getX(), me.getY());
	}

	@Override
	protected void mouseMoved(MouseEvent me, Point location) {
		// Also stores null when the pointer leaves the cells, which hides the highlight in draw.
		_mouserLocation = location;
		_mapView.repaint_Instrument();
	}

	@Override
	protected void leftDragged(MouseEvent me, Point location) {
	}

	@Override
	public void draw(Graphics2D g2, GenericMapView mapView) {
		if (_mouserLocation != INACTIVE_LOCATION) {
			// The hover highlight uses the look-and-feel cursor color, not the chosen target
			// color.
			g2.setColor(D20LF.C.Map.cursorTarget());
			g2.fill(mapView.getCellBounds(_mouserLocation.x, _mouserLocation.y));
		}
	}

	private class MouserMenu extends GenericMouserMenu {
		private Action action_Cancel() {
			Action action = new AbstractAction("Cancel Target") {
				@Override
				public void actionPerformed(ActionEvent ae) {
					signalCancel("Popup menu");
				}
			};

			if (!_targetPlaced)
				action.setEnabled(false);

			return action;
		}

		private class ChangeColorAction extends AbstractAction {
			private int _color;

			private ChangeColorAction(int color) {
				_color = color;

				// The swatch is 32 px wide and one sixteenth of the view height tall, with a
				// minimum of 1; a 480 px view gives a 32×30 swatch.
				int h = Math.max(_mapView.getSize().height / 16, 1);
				Icon icon = new ImageIcon(JAdvImageFactory.newFilled(32, h, COLORS[color]));
				this.putValue(Action.SMALL_ICON, icon);
			}

			@Override
			public void actionPerformed(ActionEvent ae) {
				saveColor(COLORS[_color]);
			}
		}

		@Override
		protected void populateMenu(JPopupMenu menu) {
			menu.add(D20LF.Mn.menuItem(action_Cancel()));

			menu.addSeparator();

			JMenu menuColors = D20LF.Mn.menu("Change Target Color");
			for (int i = 0; i < COLORS.length; i++) {
				menuColors.add(D20LF.Mn.menuItem(new ChangeColorAction(i)));
			}
			menu.add(menuColors);

			// A null array adds nothing; each null entry in it becomes a separator.
			JMenuItem[] additionalItems = populateMenuWithAdditional();
			if (additionalItems != null)
				for (int i = 0; i < additionalItems.length; i++) {
					if (additionalItems[i] == null)
						menu.addSeparator();
					else
						menu.add(additionalItems[i]);
				}
		}
	}

	/**
	 * Hook for subclasses to append menu items; a null entry means a separator.
	 */
	protected JMenuItem[] populateMenuWithAdditional() {
		return null;
	}
}

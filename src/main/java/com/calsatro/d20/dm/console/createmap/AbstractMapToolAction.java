/*
 * Base for map-configuration tools that, when triggered, take over the create-map dialog as a
 * sub-mode. The action first runs verify, then asks the dialog to enter the sub-mode, and the
 * dialog hands the map canvas to addressMapCanvas. The tool's canvas content is stacked in a
 * layered pane above a south console holding subclass controls plus commit and cancel buttons.
 * Commit runs the subclass's commit and shows user-visible failures in a dialog, while cancel asks
 * the dialog to leave the sub-mode.
 */
package com.calsatro.d20.dm.console.createmap;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.laf.AutoLayeredPane;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

abstract class AbstractMapToolAction extends AbstractAction implements SubMode {

	protected final CreateMapReduxWRP _wrp;

	protected final ConfigureMapVC _config;

	protected final JButton _buttonCommit;

	private final JButton _buttonCancel;

	/**
	 * Holder panel kept for the life of the action; addressMapCanvas and pokeArea put content into
	 * it, and repaint targets it.
	 */
	private final JComponent _area;

	AbstractMapToolAction(CreateMapReduxWRP wrp, String name, ConfigureMapVC config) {
		super(name);
		this._wrp = wrp;
		this._config = config;

		this._area = LAF.Area.clear();

		Action commitAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// On failure the error is shown and the sub-mode is not left here, so the user
					// can correct input and commit again.
					commit();
				} catch (UserVisibleException uve) {
					D20LF.Dlg.showError(_wrp, uve);
				}
			}
		};
		this._buttonCommit = LAF.Button.ok(commitAction);

		Action cancelAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				_wrp.leaveSubMode();
			}
		};
		this._buttonCancel = LAF.Button.cancel(cancelAction);
	}

	protected abstract void commit() throws UserVisibleException;

	/**
	 * A verification failure shows an error over the blocker and the sub-mode is never entered.
	 */
	public final void actionPerformed(ActionEvent ae) {
		try {
			verify();
			_wrp.enterSubMode(this);
		} catch (VerificationException ve) {
			D20LF.Dlg.showError(_wrp._blocker, ve);
		}
	}

	protected void verify() throws VerificationException {
		// do nothing by default
	}

	/**
	 * Builds a new console on each call, so each rebuild of the area gets fresh subclass content
	 * while reusing the same commit and cancel buttons.
	 */
	public final JComponent peekContentConsole() {
		Box area = Box.createHorizontalBox();
		addConsoleContent(area);
		area.add(Box.createHorizontalStrut(10));
		area.add(_buttonCommit);
		area.add(Box.createHorizontalStrut(4));
		area.add(_buttonCancel);
		area.setBorder(D20LF.Brdr.padded(4));
		area.setOpaque(true);
		area.setBackground(D20LF.C.paper());
		return area;
	}

	protected abstract void addConsoleContent(Box area);

	protected abstract JComponent buildCanvasContent();

	public final void addressMapCanvas(MapCanvasArea canvas) {
		// Adds to _area without clearing it; pokeArea is the path that replaces existing content.
		_area.add(buildArea());
		canvas.pokeContent(_area);
	}

	private JComponent buildArea() {
		AutoLayeredPane area = new AutoLayeredPane();
		area.pokeChildren(buildCanvasContent());
		area.pokeSouthHUD(peekContentConsole());
		return area;
	}

	public final void cancel() {
		// Goes through the cancel button so an outside cancel takes the same path as a click,
		// leaving the sub-mode.
		this._buttonCancel.doClick();
	}

	protected final void pokeArea(JComponent content) {
		_area.removeAll();
		_area.add(content);
		_area.validate();
		_area.repaint();
	}

	/**
	 * Offers 0.25, 0.5 and whole factors 1 to 5, preselecting the current drag-grid zoom. A new
	 * selection stores its factor in the definition and rebuilds the whole area, so the canvas
	 * content is redrawn at the new zoom.
	 */
	protected JComponent buildContentZooms() {

		final JComboBox comboZooms;
		{
			Vector<ZoomLevel> zooms = new Vector<ZoomLevel>();
			zooms.add(new ZoomLevel(0.25));
			zooms.add(new ZoomLevel(0.50));
			for (int i = 1; i <= 5; i++)
				zooms.add(new ZoomLevel(i));

			comboZooms = D20LF.Spcl.combo(zooms);
			comboZooms.setSelectedItem(new ZoomLevel(_wrp._def.getDragGridZoom()));
			comboZooms.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ZoomLevel selected = (ZoomLevel) comboZooms.getSelectedItem();
					_wrp._def.setDragGridZoom(selected._factor);
					pokeArea(buildArea());
				}
			});
			// Widens the combo 15% beyond its preferred width; for example, a preferred 80 pixels
			// becomes 92.
			PanelFactory.fixWidth(comboZooms, (int) (comboZooms.getPreferredSize().width * 1.15));
		}

		return D20LF.Pnl.labeled("Zoom", comboZooms);
	}

	protected final void repaint() {
		_area.repaint();
	}
}

/*
 * Shows a single toggle button that switches the map console view between one instrument and no
 * instrument. A click assigns the instrument when it is not current, running the subclass hook
 * engageInstrument first, and cancels it when it is current. The button's selected state is synced
 * from the console only through updateIcons.
 */
package com.calsatro.d20.dm.map;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.lf.RelaxedButtonGroup;
import com.calsatro.d20.common.map.GenericMapConsoleView;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.dm.DM;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public abstract class ToggleMapInstrumentArea<I extends MapInstrument_Default> extends JComponent {
	protected final DM _dm;
	private final JToggleButton _toggle;
	private final KeyStroke _hotkey;
	
	private final I _instrument;


	public ToggleMapInstrumentArea(DM dm, I instrument, KeyStroke keyStroke, String iconPNGProp) {
		_dm = dm;
		_instrument = instrument;
		_hotkey = keyStroke;

		// ToggleEngagedAction reads _instrument and _hotkey in its constructor, so both fields
		// must be assigned before this line.
		_toggle = LAF.ToggleButton.png(iconPNGProp, new ToggleEngagedAction());
		_dm.registerKeyTrigger(keyStroke, _toggle);
		updateIcons();

		// layout work
		setLayout(new BorderLayout());
		add(_toggle, BorderLayout.CENTER);
	}

	abstract protected void engageInstrument(I instrument);

	/**
	 * Lets the toggle join a caller-supplied button group.
	 */
	public final void add(RelaxedButtonGroup group) {
		group.add(_toggle);
	}
	
	/**
	 * Sets only the button's state; the instrument is neither engaged nor cancelled.
	 */
	public void pokeSelected(boolean elevated){
		this._toggle.setSelected(elevated);
	}

	public boolean peekSelected(){
		return this._toggle.isSelected();
	}
	
	private class ToggleEngagedAction extends AbstractAction {

		private ToggleEngagedAction() {
			putValue(SHORT_DESCRIPTION, "Toggles the " + _instrument.getName() + " instrument " + LAF.getAccText(_hotkey));
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			GenericMapConsoleView mapConsoleView = _dm.accessMapConsoleView();
			// Compares by identity against the console's current instrument.
			if (mapConsoleView.accessCurrentInstrument() != _instrument) {
				// The hook runs before assignInstrument, so subclass setup is done before the
				// console switches.
				engageInstrument(_instrument);
				mapConsoleView.assignInstrument(_instrument);
			} else {
				mapConsoleView.cancelInstrument();
			}
		}

	}

	public void updateIcons() {
		boolean selected = _instrument == _dm.accessMapConsoleView().accessCurrentInstrument();
		_toggle.setSelected(selected);

	}

}

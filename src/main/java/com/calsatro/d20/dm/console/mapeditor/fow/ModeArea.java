/*
 * Shows one tab per fog-of-war instrument mode and keeps the selected tab and the instrument's
 * mode in step in both directions. A tab picked by the user sets the instrument's mode through
 * TabChanger, and setMode moves the tab selection to match the instrument. The _cascade flag stops
 * one direction from triggering the other. buildContent_Initial must run before setMode,
 * peekShowPolygonTable or peekMode, since _tabs is created there. Map changes and refreshes are
 * passed on to every mode.
 */
package com.calsatro.d20.dm.console.mapeditor.fow;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.dm.map.DMMapView;
import com.calsatro.d20.dm.map.instrument.fow.EasyMode;
import com.calsatro.d20.dm.map.instrument.fow.MapInstrument_FogOfWar;
import com.calsatro.d20.dm.map.instrument.fow.ModeBase;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ModeArea extends D20AbstractMVC {
	ModeArea(Console_FogOfWar console) {
		_console = console;
		MapInstrument_FogOfWar i = _console._instrument;
		// Tab i always shows _modes[i]. TabChanger and peekMode depend on this index match, so the
		// array order fixes the tab order.
		_modes = new ModeBase[] { i.getVisibilityMode(), i.getDrawMode(), i.getPaintMode(), i.getManipulateMode(), i.getLightMode(), i.getEasyMode() };
		_mapControlArea = new EasyMode.MapControlArea((DMMapView) _console._instrument.accessMapView(), _console._instrument);
	}

	// FIELDS
	private final Console_FogOfWar _console;
	/**
	 * True while a tab selection change is being made by this class, so TabChanger ignores it.
	 */
	private boolean _cascade;
	private JTabbedPane _tabs;
	private final EasyMode.MapControlArea _mapControlArea;
	private final ModeBase[] _modes;

	// INIT
	
	{
		_cascade = false;
	}

	// CONFIG
	
	protected JComponent buildContent_Initial() {
		_tabs = D20LF.Spcl.tabs();

		_tabs.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				// Pressing anywhere on the tab strip calls assignInstrument on the console before
				// any tab change is handled.
				_console.assignInstrument();
			}
		});

		int i = 0;

		ModeBase activeMode = _console._instrument.peekMode();
		for (ModeBase mode : _modes) {
			String name = mode.getName();
			LoggingManager.info(ModeArea.class, "Adding tab for mode: " + name);
			_tabs.addTab(name, mode.peekConsole());
			// Preselects the tab for the instrument's current mode. The change listener is not
			// attached yet, so this does not call setMode on the instrument.
			if (mode == activeMode)
				_tabs.setSelectedIndex(i);
			i++;
		}

		_tabs.addChangeListener(new TabChanger());

		JComponent area = LAF.Area.clear();
		area.add(_tabs, BorderLayout.CENTER);
		return area;
	}
	
	public EasyMode.MapControlArea peekMapControlArea() {
		return _mapControlArea;
	}

	// BEHAVIOR

	private class TabChanger implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent ce) {
			// The flag is reset in finally so that an exception in setMode cannot leave the tabs
			// ignoring every later change. Listeners are notified only for user-driven changes.
			if (!_cascade) {
				_cascade = true;
				try {
					_console._instrument.setMode(_modes[_tabs.getSelectedIndex()]);
				} finally {
					_cascade = false;
				}
				notifyChangeListeners();
			}
		}
	}

	boolean peekShowPolygonTable() {
		return this.peekMode().peekShowPolygonTable();
	}

	void setMode(ModeBase mode) {
		String modeName = mode.getName();
		int numTabs = _tabs.getTabCount();
		for (int i = 0; i < numTabs; i++) {
			String title = _tabs.getTitleAt(i);
			// Tabs are matched by title, which equals the mode's name. If two modes shared a name,
			// the later tab would end up selected.
			if (title.equals(modeName) && i != _tabs.getSelectedIndex()) {
				_cascade = true;
				try {
					_tabs.setSelectedIndex(i);
				} finally {
					_cascade = false;
				}
			}
		}
	}

	private ModeBase peekMode() {
		// The selected tab index maps straight into _modes.
		return _modes[_tabs.getSelectedIndex()];
	}
	
	void recognizeMapChanged(GenericMapView mapView) {
		for(ModeBase mode: _modes)
			mode.recognizeMapChanged(mapView);

		// The control area is rebuilt only after every mode has seen the new map.
		_mapControlArea.establishContent();
	}

	void refresh() {
		for(ModeBase mode: _modes)
			mode.refresh();
	}

}

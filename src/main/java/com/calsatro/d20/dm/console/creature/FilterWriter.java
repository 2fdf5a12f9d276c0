/*
 * Saves a creature-list filter string into the DM preferences, but debounced: callers call
 * restart() on each change, and a single-shot Swing timer writes the filter 1.5 seconds after the
 * last call. buildFilter reads the same key, the class name, to rebuild the filter.
 */
package com.calsatro.d20.dm.console.creature;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.lf.D20FilterMVC;
import com.calsatro.d20.common.options.D20PreferencesModel;
import com.calsatro.d20.dm.DM;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class FilterWriter {
	private final DM _dm;
	private final Timer _worker;
	private final D20FilterMVC _filter;
	private final String _name;

	public FilterWriter(DM dm, Class<?> clazz, D20FilterMVC filter, String name) {
		_dm = dm;
		_filter = filter;
		_name = name;

		// restart() pushes the 1500 ms deadline back each time, so changes at 0 s, 1 s and 2 s
		// lead to one write at 3.5 s.
		_worker = new Timer(1500, new WriteAction(clazz.getName()));
		_worker.setInitialDelay(1500);
		_worker.setRepeats(false);
	}
	
	public void restart() {
		_worker.restart();
	}
	
	private class WriteAction implements ActionListener {
		private final String _prefKey;
		
		private WriteAction(String name) {
			_prefKey=name;
		}
		
		public void actionPerformed(ActionEvent e) {
			final String filterToSave = _filter.getFilter();

			D20PreferencesModel pref = _dm.accessPreferences();
			
			String existing=(String)pref.accessObject(_prefKey);
			// Saving only when the text differs avoids rewriting the preferences when the filter
			// ends where it began.
			if( null==existing || !existing.equals(filterToSave) ) {
				pref.assignObject(_prefKey, filterToSave);
				_dm.savePreferences();
				LoggingManager.info(FilterWriter.class,_name+" filter saved: "+filterToSave);
			}
		}
	}

	public static D20FilterMVC buildFilter(DM dm, Class<?> forClass) {
		final String key = forClass.getName();
		final String savedFilter = String.valueOf(dm.accessPreferences().accessObject(key));

		// A missing preference reaches here as the text "null" through String.valueOf and yields
		// an unfiltered default.
		if( savedFilter==null || savedFilter=="null")
			return new D20FilterMVC();

		return new D20FilterMVC(savedFilter);
	}
}

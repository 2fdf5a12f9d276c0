/*
 * Base for map popups that keeps the app and, when its window closes, hands focus back to the
 * generic map view inside the app's map console view.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.common.AbstractApp;

import java.awt.event.WindowEvent;

public abstract class MapPopupGump
	extends D20PopupGump
	{
		private AbstractApp _app;

		public MapPopupGump(final AbstractApp app)
			{
				super();
				_app = app;
			}

		protected final AbstractApp accessApp()
			{
				return _app;
			}

		@Override
		protected final void recognizeWindowClosed(final WindowEvent we)
			{
				_app.accessMapConsoleView().accessGenericMapView().requestFocus();
			}
	}

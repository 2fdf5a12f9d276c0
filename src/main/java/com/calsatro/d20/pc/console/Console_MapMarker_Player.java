/*
 * Specializes the map marker console for the player application. Ownership and the fixed marker
 * type are tied to the logged-in username. Edits are sent through PC.modifyMapMarker, followed by
 * a system message, rather than applied here. The inner InstrumentPlayer calls commit with the
 * instrument's current marker when the left mouse button is released.
 */
package com.calsatro.d20.pc.console;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.console.Console_MapMarker_Abstract;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.instrument.MapInstrument_MapMarker;
import com.calsatro.d20.pc.PC;

import java.awt.event.MouseEvent;

/** Map marker console for the player application */
@SuppressWarnings("serial")
public class Console_MapMarker_Player
	extends Console_MapMarker_Abstract<PC>
	{
		public Console_MapMarker_Player(final PC app)
			{
				super(app);
			}

		@Override
		public boolean isMarkerOwned(MapMarker marker)
			{
				return marker.ownedBy(accessApp().accessUsername());
			}

		@Override
		protected String accessFixedType()
			{
				// Produces a comma-separated type string, e.g. "Public,Player:p1" for username p1.
				return "Public,Player:"+accessApp().accessUsername();
			}

		@Override
		protected MapInstrument_MapMarker<PC> buildInstrument(PC app)
			{
				return new InstrumentPlayer(app);
			}

		private class InstrumentPlayer
			extends MapInstrument_MapMarker<PC>
			{
				private InstrumentPlayer(final AbstractApp<?> app)
					{
						super(app, Console_MapMarker_Player.this);
					}

				@Override
				protected void leftReleasedLogicImpl(final MouseEvent me)
					{
						// Goes through the outer console's commit, so the null check and the
						// message below apply to mouse releases too.
						Console_MapMarker_Player.this.commit(accessMarker());
					}
			}

		@Override
		public void commit(MapMarker marker)
			{
				// A null marker is ignored silently, so a release with no current marker sends
				// nothing and shows no message.
				if(null != marker)
					{
						final PC pc=accessApp();
						// The key from marker.buildKey() identifies which marker the change
						// applies to.
						pc.modifyMapMarker(marker.buildKey(), marker);
						pc.displaySystemMessage("Edit Marker command sent to Judge.");
					}
			}
	}

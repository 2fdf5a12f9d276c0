/*
 * Runs a painter console that sets which "FLR" floor image the floor-painting instrument paints.
 * The base class creates the instrument through `buildInstrument`, which returns a
 * `TileInstrument`. It also supplies `_dm` and `_instrument`, which this class uses. Choosing an
 * entity in the chooser stores its id on the instrument and demands the instrument. Activation
 * assigns the instrument and resets the id to 0, and a resource refresh reloads the chooser's
 * listing.
 */
package com.calsatro.d20.dm.console.mapeditor;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.res.CategoryEntityChooserView;
import com.calsatro.d20.common.lf.res.EntitySelectionListener;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.Console_Abstract_Painter;
import com.calsatro.d20.dm.map.instrument.MapInstrument_FloorPainter;
import com.calsatro.d20.dm.options.RecognizesResourceRefresh;

import java.io.IOException;
import java.util.Collection;

import javax.swing.JComponent;

public class Console_TilePainter extends Console_Abstract_Painter implements RecognizesResourceRefresh
{
	private CategoryEntityChooserView _view;

	public Console_TilePainter( DM dm )
	{
		super( dm );
	}
	
	@Override
	protected MapInstrument_FloorPainter buildInstrument()
	{
		return new TileInstrument();
	}

	/**
	 * A floor painter that reports its type as "Image" and ignores fetched ids.
	 */
	private class TileInstrument extends MapInstrument_FloorPainter
	{
		private TileInstrument()
		{
			// Passes the enclosing console, not the inner instance, as the instrument's owner.
			super(_dm, Console_TilePainter.this);
		}

		@Override
		protected void recognizeFetchedID()
		{
			// Ignore
		}
	
		@Override
		protected String peekType()
		{
			return "Image";
		}
	}
	
	public String getName()
	{
		return _instrument.getName();
	}
	
	private Collection buildEntities() throws IOException
	{
		return this._dm.accessRES().getListing("FLR");
	}

	@Override
	protected JComponent buildContent_Center()
	{
		// If the listing fails, a placeholder label is returned and `_view` stays null, so
		// `recognizeResourceRefresh` returns early.
		final Collection entities;
		try
		{
			entities = buildEntities();
		} catch (IOException ioe)
		{
			LoggingManager.warn(Console_TilePainter.class, "Failed to get entity listing", ioe);			
			return D20LF.L.labelCommon("N/A - see log");
		}

		this._view = new CategoryEntityChooserView(this._dm, "FLR", entities);
		this._view.addEntitySelectionListener(new EntitySelectionListener()
		{
			public void entitySelected(short id)
			{
				// The id is stored before the instrument is demanded, so the instrument already
				// holds the choice when it becomes active.
				setIDToPaint(id);
				demandInstrument();
			}
		});
		return this._view;
	}

	private void setIDToPaint(short id)
	{
		_instrument.setIDToPaint(id);
	}

	@Override
	public void activate()
	{
		this._dm.accessMapConsoleView().assignInstrument(this._instrument);
		// Every activation resets the paint id to 0, so a choice from an earlier session does not
		// carry over.
		setIDToPaint((short)0);
	}

	@Override
	public void deactivate()
	{
		this._dm.accessMapConsoleView().dismissCurrentInstrument(this._instrument);
	}

	public void recognizeResourceRefresh()
	{
		if (null == this._view)
			return;

		try
		{
			this._view.assignEntities(buildEntities());
		} catch (final IOException ioe)
		{
			LoggingManager.warn(Console_TilePainter.class, "Unable to buildEntities", ioe);
		}
	}

	public void reap()
	{
	}
}

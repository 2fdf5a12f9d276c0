/*
 * Stores a new map in the DM's map library as a background task blocking the given view. The
 * constructor starts the thread at once, after assigning every field the task reads. `work` adds a
 * stored reference and refreshes the library console's table if its view is valid. It then offers
 * to open the map; a `UserVisibleException` is shown as an error dialog instead.
 */
package com.calsatro.d20.dm.console.mapeditor;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.StoredMapReference;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.MinPause;
import com.sengent.common.control.exception.UserVisibleException;

public class CreateMapTask extends BlockerControl
{
	private final DM _dm;
	private final DMMapModel _map;
	private final BlockerView _blockable;
	
	public CreateMapTask(DM dm, DMMapModel map, BlockerView blockable)
	{
		super("CreateMapTask", "Creating...", blockable, false);
		_dm = dm;
		_map = map;
		_blockable = blockable;
		
		// Must stay last in the constructor: `work` may run on the new thread immediately and
		// reads all three fields.
		startThread();
	}

	@Override
	protected void work()
	{
		try
		{
			// Started before the store and concluded before the dialog, so the confirmation
			// follows the pause.
			MinPause paws = MinPause.quick();
	
			StoredMapReference reference = new StoredMapReference(_map);
			_dm.addStoredMap(reference);
	
			Console_MapLibrary console = Console_MapLibrary.peek(_dm);
			// Refreshes the table only when the library console's view is valid.
			if (console.isViewValid())
				console.updateTable();
	
			paws.conclude();
			
			if(D20LF.Dlg.showConfirmation(_blockable, "Your Map was successfully saved to the Library.\nOpen this Map now?"))
				Console_MapLibrary.showMap(_dm, reference, _blockable);
		}
		catch(UserVisibleException uve)
		{
			D20LF.Dlg.showError(_blockable, uve);
		}
	}
}

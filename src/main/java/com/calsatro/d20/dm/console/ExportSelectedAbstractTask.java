/*
 * Starts a blocking task labelled "Exporting..." over the given panel as soon as it is
 * constructed, keeping the selected row indexes it was given.
 */
package com.calsatro.d20.dm.console;

import com.sengent.jadvanced.blockable.BlockablePanel;
import com.sengent.jadvanced.blockable.BlockingTask;

public class ExportSelectedAbstractTask
extends BlockingTask
{
	private final int[] _rows;

	public ExportSelectedAbstractTask(int[] rows, BlockablePanel blockable) {
		super("ExportSelectedAbstractTask", "Exporting...", blockable, false);
		_rows=rows;
		startThread();
	}

	@Override
	protected void work(){

	}
}

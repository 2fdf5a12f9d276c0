/*
 * Turns a Swing component into a drop target that takes only lists of files and hands them to a
 * subclass's handleDrop. The constructor attaches a DropTarget to the component, so creating an
 * instance is enough to enable dropping. dragOver signals a copy while a file-list flavor is on
 * offer and rejects the drag otherwise; drop reads the list and reports any failure, including one
 * from handleDrop, in an error dialog on the component.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.common.D20LF;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;

public abstract class FileDropper
	implements DropTargetListener
	{
		private final JComponent _comp;

		/**
		 * Receives the dropped files; an exception thrown here is caught in drop and shown to the
		 * user.
		 */
		protected abstract void handleDrop(List<File> files)
			throws Exception;

		public FileDropper(final JComponent comp)
			{
				super();

				_comp = comp;
				new DropTarget(comp, this);
			}

		@Override
		public void dragEnter(final DropTargetDragEvent dtde)
			{
			}

		@Override
		public void dropActionChanged(final DropTargetDragEvent dtde)
			{
			}

		@SuppressWarnings("unchecked")
		@Override
		public void drop(final DropTargetDropEvent dtde)
			{
				final List<DataFlavor> flavors = dtde.getCurrentDataFlavorsAsList();
				for (final DataFlavor flavor : flavors)
					if (flavor.isFlavorJavaFileListType())
						try
							{
								// The drop has to be accepted before the transferable's data is
								// requested.
								dtde.acceptDrop(DnDConstants.ACTION_COPY);

								final Object o = dtde.getTransferable().getTransferData(flavor);
								final List<File> data = (List<File>) o;
								handleDrop(data);
							}
						catch (final Exception e)
							{
								D20LF.Dlg.showError(_comp, "Unable to accept drop", e);
							}
			}

		@Override
		public void dragOver(final DropTargetDragEvent dtde)
			{
				final List<DataFlavor> flavors = dtde.getCurrentDataFlavorsAsList();
				for (final DataFlavor flavor : flavors)
					if (flavor.isFlavorJavaFileListType())
						{
							dtde.acceptDrag(DnDConstants.ACTION_COPY);
							return;
						}

				dtde.rejectDrag();
			}

		@Override
		public void dragExit(final DropTargetEvent dte)
			{
			}

	}

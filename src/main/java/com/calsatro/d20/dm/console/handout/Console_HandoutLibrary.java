/*
 * Lists the DM's stored handouts, filtered on name or module, with a "Shared With" column read
 * from HandoutMemory each time a cell is drawn. Show opens or brings forward a HandoutGump on the
 * DM's tabletop for each selected handout. A worker then sends each connected player only those
 * handouts HandoutMemory shares with that player's username. Sharing changes made in the share
 * view come back through updateHandoutsList, which redraws the table and resends every player's
 * list. Deletion also clears sharing and resends. Long work runs on BlockerControl threads.
 */
package com.calsatro.d20.dm.console.handout;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.handout.HandoutGump;
import com.calsatro.d20.common.handout.HandoutIdentifier;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.creature.Console_AbstractLibrary;
import com.calsatro.d20.dm.handout.HandoutMemory;
import com.calsatro.d20.dm.handout.HandoutTemplate;
import com.calsatro.d20.dm.handout.StoredHandoutReference;
import com.calsatro.d20.dm.transport.channel.ChannelBox;
import com.calsatro.d20.dm.transport.channel.ChannelBoxMulticaster;
import com.calsatro.d20.dm.transport.PCStubOnDM;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGump;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.event.EliteMouseAdapter;
import com.sengent.jadvanced.table.AbstractTableModelBackedByList;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * The game master's handouts: create them, show them, share them with chosen players, tune their
 * images and delete them. A shown handout opens here and on the screen of every connected player
 * it is shared with.
 */
public class Console_HandoutLibrary extends Console_AbstractLibrary<StoredHandoutReference> {

	/**
	 * The store's category for handouts, used when deleting.
	 */
	private static final String CATEGORY = "handout";

	/**
	 * Compared ignoring case, so getHandoutType("PNG") and getHandoutType("png") both give IMG,
	 * while "txt" falls through to OTHER.
	 */
	private static final String[] IMAGE_EXTENSIONS = { "png", "jpg", "jpeg", "gif", "bmp" };

	public Console_HandoutLibrary(DM dm) {
		super(dm);
	}

	@Override
	public String getName() {
		return "Handouts";
	}

	/**
	 * The kind of handout a file with this extension makes: "pdf" a PDF, the usual image
	 * extensions an image, anything else, or no extension, other data.
	 */
	public static HandoutTemplate.DataType getHandoutType(String extension) {
		if (null == extension)
			return HandoutTemplate.DataType.OTHER;
		if ("pdf".equalsIgnoreCase(extension))
			return HandoutTemplate.DataType.PDF;
		for (String image : IMAGE_EXTENSIONS)
			if (image.equalsIgnoreCase(extension))
				return HandoutTemplate.DataType.IMG;
		return HandoutTemplate.DataType.OTHER;
	}

	@Override
	protected List<StoredHandoutReference> retrieveAllRows() throws UserVisibleException {
		return accessDM().accessStoredHandouts();
	}

	@Override
	protected boolean isFilterSurvivor(String upperCasedFilter, StoredHandoutReference row) {
		// The filter text is already upper-cased and both fields are upper-cased here, which makes
		// the match case-insensitive on either the name or the module.
		return row.getName().toUpperCase().contains(upperCasedFilter) || row.getModule().toUpperCase().contains(upperCasedFilter);
	}

	@Override
	protected Set<String> declareFilterCategories() {
		// Filter categories are the distinct module names; the HashSet drops duplicates and keeps
		// no order.
		Set<String> cats = new HashSet<>();
		for (StoredHandoutReference ref : accessRows())
			cats.add(ref.getModule());
		return cats;
	}

	@Override
	protected MultiSortTable buildContent_Table() {
		// The double click goes through pressButton with ShowAction.LABEL, so it follows the Show
		// button's path, including its empty-selection check.
		MultiSortTable table = D20LF.Tbl.common();
		table.setModel(new HandoutTableModel());
		table.addMouseListener(new EliteMouseAdapter() {
			@Override
			protected void leftPressed(MouseEvent me) {
				// A double click shows the handout, like the Show button.
				if (me.getClickCount() == 2)
					pressButton(ShowAction.LABEL);
			}
		});
		return table;
	}

	private class HandoutTableModel extends AbstractTableModelBackedByList {
		@Override
		public String[] declareColumns() {
			return new String[] { "Name", "Module", "Shared With" };
		}

		@Override
		public Object resolveValue(Object row, int column) {
			StoredHandoutReference ref = (StoredHandoutReference) row;
			switch (column) {
			case 0:
				return ref.getName();
			case 1:
				return ref.getModule();
			default:
				return formatSharing(ref.accessID());
			}
		}
	}

	/**
	 * "All Players", the names of the players it is shared with, or nothing.
	 */
	private String formatSharing(short handoutID) {
		// Sharing with all players takes precedence over single players. Otherwise names appear in
		// the order resolveAllPlayerUsernames gives them, joined with ", ".
		HandoutMemory memory = accessDM().accessHandoutMemory();
		if (memory.isSharedWithAll(handoutID))
			return "All Players";
		List<String> names = new ArrayList<>();
		for (String name : accessDM().resolveAllPlayerUsernames())
			if (memory.isSharedWith(handoutID, name))
				names.add(name);
		return ObjectLibrary.formatCollection(names, ", ");
	}

	/**
	 * Selected view rows are mapped to model rows, so sorting and filtering do not change which
	 * references are returned.
	 */
	@SuppressWarnings("unchecked")
	private List<StoredHandoutReference> peekSelected() {
		List<StoredHandoutReference> refs = new ArrayList<>();
		for (int row : accessTable().getSelectedModelRows())
			refs.add((StoredHandoutReference) accessTableModel().accessRow(row));
		return refs;
	}

	private List<StoredHandoutReference> demandSelected() throws UserVisibleException {
		List<StoredHandoutReference> refs = peekSelected();
		if (refs.isEmpty())
			throw new UserVisibleException("Please select a Handout first.");
		return refs;
	}

	/**
	 * The sharing changed: the table shows it and every player gets the list of handouts shared
	 * with him.
	 */
	public void updateHandoutsList() {
		// A data-changed event is enough here, with no relist, because sharing changes only the
		// third column, not the rows.
		accessTableModel().fireTableDataChanged();
		accessDM().accessChannels().sendHandouts(null);
	}

	@Override
	protected Action[] buildConsoleActions() {
		return new Action[] { new CreateAction(), new ShowAction(), new ShareAction(), null, new TuneAction(), new DeleteAction() };
	}

	private class CreateAction extends AbstractAction {
		CreateAction() {
			super("Create");
			putValue(SHORT_DESCRIPTION, "Create Handouts from files or a URL");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			new CreateHandoutWRP(accessDM()).showDialog(accessBlockable());
		}
	}

	private class ShowAction extends AbstractAction {
		static final String LABEL = "Show";

		ShowAction() {
			super(LABEL);
			putValue(SHORT_DESCRIPTION, "Show the selected Handouts here and to the players they are shared with");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			try {
				List<StoredHandoutReference> refs = demandSelected();
				ArrayList<HandoutIdentifier> ids = new ArrayList<>();
				TabletopAndGumpView tabletop = accessDM().accessTabletop();
				// A gump already on the tabletop for this id, found by retrieveGump with a
				// HandoutGump.Fido, is reused; otherwise a new HandoutGump is made. Either way
				// demandGump brings it up, so showing twice opens no duplicate.
				for (StoredHandoutReference ref : refs) {
					HandoutIdentifier id = new HandoutIdentifier(ref);
					ids.add(id);
					TabletopGump existing = tabletop.retrieveGump(new HandoutGump.Fido(id));
					tabletop.demandGump(null != existing ? existing : new HandoutGump(accessDM(), id));
				}
				// The local display happens on the event thread first; sending to players runs on
				// a worker thread.
				new ShowToPlayersTask(ids);
			} catch (UserVisibleException uve) {
				D20LF.Dlg.showError(accessBlockable(), uve);
			}
		}
	}

	/**
	 * Each connected player is sent the shown handouts that are shared with him; the others see
	 * nothing.
	 */
	private class ShowToPlayersTask extends BlockerControl {
		private final List<HandoutIdentifier> _ids;

		ShowToPlayersTask(List<HandoutIdentifier> ids) {
			super(ShowToPlayersTask.class, "Showing Handouts...", accessBlockable());
			_ids = ids;
			startThread();
		}

		@Override
		protected void work() {
			ChannelBoxMulticaster channels = accessDM().accessChannels();
			HandoutMemory memory = accessDM().accessHandoutMemory();
			// Each player's username comes from the channel's client key. A player is sent only
			// the shown handouts shared with him; one with none shared, or without a stub, is
			// skipped. A send failure is logged and the loop goes on to the next player.
			for (Iterator<?> i = channels.accessPlayerList().values().iterator(); i.hasNext();) {
				ChannelBox box = (ChannelBox) i.next();
				String username = DM.resolveUsername(box.accessClientKey());
				ArrayList<HandoutIdentifier> shared = new ArrayList<>();
				for (HandoutIdentifier id : _ids)
					if (memory.isSharedWith(id.accessID(), username))
						shared.add(id);
				PCStubOnDM stub = box.accessStub();
				if (shared.isEmpty() || null == stub)
					continue;
				try {
					stub.updateHandouts(shared);
				} catch (Exception e) {
					LoggingManager.warn(Console_HandoutLibrary.class, "Failed to show handouts to " + username, e);
				}
			}
		}
	}

	private class ShareAction extends AbstractAction {
		ShareAction() {
			super("Share");
			putValue(SHORT_DESCRIPTION, "Choose the players who may see the selected Handout");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			try {
				// Only the first selected handout is shared, even when several are selected.
				StoredHandoutReference ref = demandSelected().get(0);
				new HandoutLibraryShareView(Console_HandoutLibrary.this, ref).showDialog(accessBlockable());
			} catch (UserVisibleException uve) {
				D20LF.Dlg.showError(accessBlockable(), uve);
			}
		}
	}

	private class TuneAction extends AbstractAction {
		TuneAction() {
			super("Tune");
			putValue(SHORT_DESCRIPTION, "Rescale the images of the selected Handouts");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			try {
				// Tuning covers every selected handout; the callback lends this console's blocker
				// to the tune dialog.
				List<StoredHandoutReference> refs = demandSelected();
				new TuneHandoutWRP(accessDM(), refs, new TuneHandoutWRP.Callback() {
					@Override
					public BlockerView provideBlocker() {
						return accessBlockable();
					}
				}).showDialog(accessBlockable());
			} catch (UserVisibleException uve) {
				D20LF.Dlg.showError(accessBlockable(), uve);
			}
		}
	}

	private class DeleteAction extends AbstractAction implements Deleter {
		DeleteAction() {
			super("Delete");
			putValue(SHORT_DESCRIPTION, "Delete the selected Handouts from the library");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			try {
				final List<StoredHandoutReference> refs = demandSelected();
				if (!D20LF.Dlg.showConfirmation(accessBlockable(), "Delete " + refs.size() + " Handout(s) from the library?"))
					return;
				new BlockerControl("DeleteHandouts", "Deleting...", accessBlockable(), false) {
					{
						startThread();
					}

					@Override
					protected void work() {
						// The order is: delete the stored entries, clear sharing for each id, then
						// resend lists. If the delete throws, sharing is not cleared and nothing
						// is resent, but the table is still relisted.
						try {
							accessDM().accessStoredObjManager().batchDeleteAndRemove(CATEGORY, refs);
							for (StoredHandoutReference ref : refs)
								accessDM().accessHandoutMemory().shareWithNone(ref.accessID());
							accessDM().accessChannels().sendHandouts(null);
						} catch (Exception e) {
							D20LF.Dlg.showError(accessBlockable(), "Failed to delete Handouts", e);
						}
						updateTable();
					}
				};
			} catch (UserVisibleException uve) {
				D20LF.Dlg.showError(accessBlockable(), uve);
			}
		}
	}

	@Override
	public void reap() {
		// nothing held
	}
}

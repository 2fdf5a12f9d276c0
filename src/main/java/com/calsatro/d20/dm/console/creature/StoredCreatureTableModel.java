/*
 * Defines the table that lists stored creature references with picture, CR, name, module, team
 * colour and a lock mark for encrypted entries. resolveValue turns each row into a cell value per
 * column. buildTable installs the model and sizes and renders the narrow columns to suit those
 * values. Static helpers support text filtering on name or module and collect the module names
 * that serve as filter categories.
 */
package com.calsatro.d20.dm.console.creature;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.lf.D20LFTableCellRenderer;
import com.calsatro.d20.common.lf.ImageCellWrapper;
import com.calsatro.d20.common.lf.ScaledIconByCreatureImageIDCellRenderer;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.creature.StoredCreatureTemplateReference;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.jadvanced.graphics.JAdvImageFactory;
import com.sengent.jadvanced.table.AbstractTableModelBackedByList;

import java.awt.Component;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class StoredCreatureTableModel extends AbstractTableModelBackedByList {
	/**
	 * Column indices must match positions in ALL. The team and protected columns have blank
	 * headers and show only a colour bar or a lock image.
	 */
	public static class Cols {
		public static final int PIC = 0;
		public static final int CR = 1;
		public static final int NAME = 2;
		public static final int MODULE = 3;
		public static final int TEAM = 4;
		public static final int PROTECTED = 5;

		public static final String[] ALL = {"Pic", "CR", "Name", "Module/Product", "", ""};
	}

	private StoredCreatureTableModel() {
	}

	@Override
	public String[] declareColumns() {
		return Cols.ALL;
	}

	public Object resolveValue(final Object row, final int column) {
		StoredCreatureTemplateReference reference = (StoredCreatureTemplateReference) row;
		switch (column) {
			case Cols.PIC:
				// The picture column gets name, image ID and team packed into a CreatureTemplate
				// as the value handed to its icon renderer.
				return new CreatureTemplate(reference.getCreatureName(), reference.getImageID(), reference.getTeam());
			case Cols.CR:
				return reference.getCreatureCR();
			case Cols.NAME:
				return reference.getCreatureName();
			case Cols.MODULE: {
				String txt = reference.getCreatureModuleName();
				return txt != null ? txt : "";
            }
			case Cols.TEAM: {
				// Wrapped so TeamCellRenderer can read the raw team byte, while toString still
				// yields "Team: " plus the team name.
				return new TeamWrapper(reference.getTeam());
			}
			case Cols.PROTECTED: {
				return reference.isEncrypted() ? ImageCellWrapper.LOCKED : ImageCellWrapper.UNLOCKED;
			}
			default:
				return "";
		}
	}

	public static MultiSortTable buildTable(final DM dm) {
		final MultiSortTable table = D20LF.Tbl.common();

		// The constructor is private, so tables built here are the only place this model is
		// created.
		table.setModel(new StoredCreatureTableModel());
		// Rows 32 pixels high fit the 32-pixel picture column and the 28-pixel team bar.
		table.setRowHeight(32);
		final TableColumnModel columns = table.getColumnModel();


		final TableColumn columnCr = columns.getColumn(Cols.CR);
		columnCr.setMaxWidth(32);

		final TableColumn colTeam = columns.getColumn(Cols.TEAM);
		colTeam.setMaxWidth(4);
		colTeam.setCellRenderer(new TeamCellRenderer());

		final TableColumn columnPic = columns.getColumn(Cols.PIC);
		columnPic.setMaxWidth(32);
		columnPic.setCellRenderer(new ScaledIconByCreatureImageIDCellRenderer(dm.accessImageProvider()));

		final TableColumn columnProt = columns.getColumn(Cols.PROTECTED);
		columnProt.setMaxWidth(16);

		return table;
	}

	private static class TeamWrapper {
		private final byte _teamId;

		TeamWrapper(final byte team) {
			_teamId = team;
		}

		@Override
		public String toString() {
			return "Team: " + D20LF.Team.name(_teamId);
		}
	}

	private static class TeamCellRenderer extends D20LFTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			applyBackground(table, isSelected, row);

			// The cast relies on resolveValue returning a TeamWrapper for the team column. The 12
			// by 28 bar drawn in the team colour fits within the 32-pixel rows.
			final byte teamId = ((TeamWrapper) value)._teamId;
			setIcon(new ImageIcon(JAdvImageFactory.newFilled(12, 28, D20LF.Team.color(teamId))));
			return this;
		}
	}

	/**
	 * The caller must upper-case the filter first. It matches any substring of the name or module,
	 * so "ORC" keeps "Half-Orc", and an empty filter keeps every row.
	 */
	public static boolean isFilterSurvivor(final String upperCasedFilter, final StoredCreatureTemplateReference ref) {
		if (ref.getCreatureName().toUpperCase().contains(upperCasedFilter))
			return true;
		final String module = ref.getCreatureModuleName();
		if (module != null && module.toUpperCase().contains(upperCasedFilter))
			return true;
		return false;
	}

	/**
	 * Collects the distinct module names across the rows. A reference with no module adds null to
	 * the set.
	 */
	public static Set<String> declareFilterCategories(final List<StoredCreatureTemplateReference> rows) {
		final HashSet<String> cats = new HashSet<String>();
		for (StoredCreatureTemplateReference ref : rows)
			cats.add(ref.getCreatureModuleName());
		return cats;
	}
}

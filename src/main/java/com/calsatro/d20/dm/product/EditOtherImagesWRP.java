/*
 * Dialog body for editing a product's extra image paths. Each row wraps a FileChooserVC and
 * registers it in the shared _vcs list, and the row's X button removes both the row and its
 * controller again. Rows count against a limit of five, which configureAddButton enforces after
 * every add or removal by counting the components in _area. resolvePaths reads the current
 * filenames from whatever controllers are still registered.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.common.lf.FileChooserVC;
import com.calsatro.d20.dm.DM;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;

final class EditOtherImagesWRP extends D20OKCancelReadyPanel {
	private final DM _dm;
	private final java.util.List<FileChooserVC> _vcs;
	private final JComponent _area;
	private final String _pathKey;
	private final JButton _buttonAdd;

	EditOtherImagesWRP(DM dm, List<String> paths, String pathKey) {
		_dm = dm;
		_pathKey = pathKey;
		_vcs = new ArrayList<>();

		_area = LAF.Area.clear(new GridLayout(0, 1, 0, 2));
		_area.setBorder(D20LF.Brdr.padded(2));
		_buttonAdd = LAF.Button.common(new AddRowAction());

		for (String path : paths)
			_area.add(new FileChooserRow(path));

		// A blank row is offered only while under the limit. For example, 3 paths give 4 rows and
		// Add stays enabled, while 4 paths give 5 rows and Add is disabled. Focus goes to the
		// blank row only when one was added.
		if (paths.size() < 5) {
			FileChooserRow blankRow = new FileChooserRow("");
			_area.add(blankRow);
			setInitialFocusComponent(blankRow._vc.peekTextField());
		}

		configureAddButton();

		setLayout(new BorderLayout(0, 2));
		add(_buttonAdd, BorderLayout.SOUTH);
		add(LAF.Area.sPane(LAF.Area.Hugging.top(_area), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));

		setPreferredSize(new Dimension(750, 200));
		setResizable(true);
		setHovering(true);
	}

	private class AddRowAction extends AbstractAction {
		AddRowAction() {
			super("Add");
			putValue(SHORT_DESCRIPTION, "A Product is limited to five (5) additional images.");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			FileChooserRow row = new FileChooserRow("");
			_area.add(row);
			// validate must run before scrollRectToVisible so the new row has real bounds to
			// scroll to.
			EditOtherImagesWRP.this.validate();
			EditOtherImagesWRP.this.repaint();
			row.scrollRectToVisible(row.getBounds());
			row._vc.peekTextField().requestFocus();

			configureAddButton();
		}
	}

	private class FileChooserRow extends JComponent {
		private final FileChooserVC _vc;

		FileChooserRow(String filename) {
			_vc = new FileChooserVC(_dm, _pathKey);
			_vc.pokeFilename(filename);
			// The row registers its own controller, so every row in _area has exactly one entry in
			// _vcs until its X button removes both.
			_vcs.add(_vc);
			setLayout(new BorderLayout());
			add(_vc.buildView());
			add(LAF.Button.miniX(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					_area.remove(FileChooserRow.this);
					EditOtherImagesWRP.this.validate();
					EditOtherImagesWRP.this.repaint();
					_vcs.remove(_vc);

					configureAddButton();
				}
			}), BorderLayout.EAST);
		}
	}

	private void configureAddButton() {
		_buttonAdd.setEnabled(_area.getComponentCount() < 5);
	}

	/**
	 * Empty filenames are dropped and duplicates collapse through the HashSet, so "a.png", "a.png"
	 * and "" yield just ["a.png"]. The returned order need not match the row order.
	 */
	List<String> resolvePaths() {
		Set<String> paths = new HashSet<>();

		for (FileChooserVC vc : _vcs) {
			String filename = vc.peekFilename();
			if (!filename.isEmpty())
				paths.add(filename);
		}

		return new ArrayList<>(paths);
	}

	@Override
	public String getTitle() {
		return "Edit Other Images";
	}
}

/*
 * Binds an item list to an editable table. Each table gets its own ItemInventoryTableModel, filled
 * from a creature's items or left for the caller to fill, and a mouse listener that turns a click
 * in the edit column into a modal editor dialog. The dialog holds the edited values apart and
 * writes them into the same ItemTemplate only when OK passes validation. It then tells the model
 * to redraw and, for library tables in the DM app, stores the item. Every editor the table opens
 * uses the one optional image chooser given to the table.
 */
package com.calsatro.d20.common.item;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.lf.D20OKReadyPanel;
import com.calsatro.d20.common.lf.D20TextFieldWithTumbler;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.item.ItemInventoryTableModel;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The items of a creature, or of the item library, that may be edited: a click on a row's edit
 * cell opens the item editor, where the name, quantity, weight, picture and notes are set. Edits
 * of library items are stored in the library.
 */
public class ItemInventoryTable extends GenericItemInventoryTable {
	private static final long serialVersionUID = 1L;

	private final AbstractApp _app;

	/**
	 * Given the item's current image id, this returns the newly picked id, or empty when nothing
	 * was picked. When it is absent, the picture button is disabled.
	 */
	private final Optional<Function<Short, Optional<Short>>> _imageChooser;

	/**
	 * The items the creature carries.
	 */
	public ItemInventoryTable(AbstractApp app, Optional<Function<Short, Optional<Short>>> imageChooser, CreatureTemplate template) {
		// The model comes from a static helper because nothing of this instance may be used before
		// super returns. The creature's table passes false where the list constructor passes
		// inLibrary.
		super(buildModel(app), false, true);
		_app = app;
		_imageChooser = imageChooser;
		// Fills the model with the creature's items; the list constructor leaves filling to the
		// caller.
		accessModel().assignList(template.getItems().accessItems());
		addMouseListener(new EditClicker());
	}

	/**
	 * The items of a list, such as the library.
	 */
	public ItemInventoryTable(AbstractApp app, Optional<Function<Short, Optional<Short>>> imageChooser, boolean inLibrary) {
		super(buildModel(app), inLibrary, true);
		_app = app;
		_imageChooser = imageChooser;
		addMouseListener(new EditClicker());
	}

	private static ItemInventoryTableModel buildModel(AbstractApp app) {
		return new ItemInventoryTableModel(app);
	}

	/**
	 * Puts the item at the top of the table and opens its editor.
	 */
	public void newItem(ItemTemplate item) {
		// The row is added before the dialog opens, so cancelling still leaves the new item in the
		// table, and OK edits the row already shown.
		accessModel().newItem(item);
		runEditor(item);
	}

	/**
	 * Opens the editor of the item; OK writes the edits into it.
	 */
	public void runEditor(ItemTemplate item) {
		new ItemEditorWRP(item).showDialog(this);
	}

	private class EditClicker extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent me) {
			// rowAtPoint and columnAtPoint give -1 outside the cells, and allowEditor can switch
			// editing off, so such clicks are ignored.
			int row = rowAtPoint(me.getPoint());
			int col = columnAtPoint(me.getPoint());
			if (row < 0 || col < 0 || !allowEditor)
				return;
			// Both indexes are converted to model order, so a moved column or a sorted or filtered
			// view still opens the item under the pointer.
			if (convertColumnIndexToModel(col) == GenericItemInventoryTableModel.Cols.EDIT)
				runEditor(accessModel().accessItem(convertRowIndexToModel(row)));
		}
	}

	private class ItemEditorWRP extends D20OKReadyPanel {
		private static final long serialVersionUID = 1L;

		private final ItemTemplate _item;
		private final JTextField _textName;
		private final D20TextFieldWithTumbler _tumblerQuantity;
		private final JTextField _textWeight;
		private final JTextArea _textInfo;
		private final JButton _buttonImage;
		private short _imageID;

		private ItemEditorWRP(ItemTemplate item) {
			_item = item;
			// The image id is held apart from the item, so picking a picture changes nothing until
			// OK.
			_imageID = item.accessImageID();

			_textName = D20LF.T.field(item.getName(), 16);
			// The field starts from the parsed count, so quantity text that is no number shows as
			// 1.
			_tumblerQuantity = new D20TextFieldWithTumbler(D20LF.T.fieldAnyInt(Integer.toString(item.resolveQuantity()), 16), 1);
			_textWeight = D20LF.T.field(Float.toString(item.accessWeight()), 16);
			_textInfo = D20LF.T.info(item.accessInfo(), 14);
			_textInfo.setEditable(true);
			_buttonImage = new JButton(new ChooseImageAction());
			_buttonImage.setPreferredSize(new Dimension(56, 56));
			_buttonImage.setEnabled(_imageChooser.isPresent());
			updateImage();

			String[] labels = { "Name", "Quantity", "Weight" };
			JComponent[] contents = { _textName, _tumblerQuantity, _textWeight };
			JComponent areaFields = D20LF.Pnl.labeled(labels, contents);

			JComponent areaNorth = PanelFactory.newClearPanel(new BorderLayout(6, 0));
			areaNorth.add(_buttonImage, BorderLayout.WEST);
			areaNorth.add(areaFields, BorderLayout.CENTER);

			setLayout(new BorderLayout(0, 6));
			setBorder(D20LF.Brdr.padded(6));
			add(areaNorth, BorderLayout.NORTH);
			add(D20LF.Spcl.sPane(_textInfo), BorderLayout.CENTER);
			setPreferredSize(new Dimension(360, 280));
			setModal(true);
			setInitialFocusComponent(_textName);
		}

		private void updateImage() {
			Image img = _app.accessImageProvider().getItemImage(_imageID);
			// A missing picture clears the icon; otherwise the picture is scaled to 48 pixels
			// square to sit inside the 56-pixel button.
			_buttonImage.setIcon(null == img ? null : new ImageIcon(img.getScaledInstance(48, 48, Image.SCALE_SMOOTH)));
		}

		private class ChooseImageAction extends AbstractAction {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent ae) {
				// An empty result from the chooser means nothing was picked, so the id and icon
				// stay as they were.
				_imageChooser.ifPresent(chooser -> chooser.apply(_imageID).ifPresent(id -> {
					_imageID = id;
					updateImage();
				}));
			}
		}

		@Override
		public String getTitle() {
			return "Edit Item";
		}

		@Override
		protected void recognizePressedOK() throws Exception {
			// Both checks throw before any field is written, so a blank name or an unreadable
			// weight leaves the item unchanged.
			String name = _textName.getText().trim();
			if (name.isEmpty())
				throw new IllegalArgumentException("Please enter a name");
			float weight;
			try {
				weight = Float.parseFloat(_textWeight.getText().trim());
			} catch (NumberFormatException nfe) {
				throw new IllegalArgumentException("The weight must be a number");
			}
			_item.setName(name);
			// resolveValue receives the current count as its argument, and the result is clamped
			// at zero, so an entry of -2 is stored as "0".
			_item.assignQuantity(Integer.toString(Math.max(0, _tumblerQuantity.resolveValue(_item.resolveQuantity()))));
			_item.assignWeight(weight);
			_item.assignImageID(_imageID);
			_item.assignInfo(_textInfo.getText());
			// The item was changed in place, so the model is told to redraw every row.
			accessModel().fireTableDataChanged();

			// Only library tables in the DM app store the edit. A storage failure is logged, and
			// the edit stays in memory.
			if (inLibrary && _app instanceof DM) {
				try {
					((DM) _app).accessFeatureTriggerLibrary().updateInStorage((FeatureTrigger) _item);
				} catch (Exception e) {
					LoggingManager.warn(ItemInventoryTable.class, "Failed to store item " + name, e);
				}
			}
		}
	}
}

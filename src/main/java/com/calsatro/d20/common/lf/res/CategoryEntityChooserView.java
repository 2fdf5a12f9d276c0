/*
 * Lays out a preview above a scrolling, left-flowing grid of thumbnails, with one
 * CategoryEntityItem per RESEntity and all items sharing one EntitySelectionManager. When that
 * manager reports a new selection, the view records the item's id and passes it to its own
 * listeners. An item's action (a double click) confirms the dialog, but only when the view sits in
 * a window. refresh reloads the listing from the app's resource service and rebuilds the grid
 * through D20LF.swingSafe.
 */
package com.calsatro.d20.common.lf.res;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20ImageEffects;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.res.server.RESEntity;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * Thumbnails of the images of one category, with a preview of the picked one. It serves as a
 * panel inside a console, where listeners hear of each pick, and as an OK/Cancel dialog, where a
 * double click also confirms.
 */
public class CategoryEntityChooserView extends D20OKCancelReadyPanel {
	/**
	 * Thumbnail edge in pixels. It sets each item's size and is passed, with the same 2-pixel gap
	 * the FlowLayout uses, to the SizeMonitor on the viewport.
	 */
	private static final int THUMB = 48;

	protected final AbstractApp _app;
	protected final String _category;
	private final EntitySelectionManager _selectionMgr = new EntitySelectionManager();
	private final List<EntitySelectionListener> _listeners = new ArrayList<EntitySelectionListener>();
	private final JComponent _areaItems;
	private final Preview _preview = new Preview();
	private final JLabel _labelID;
	/**
	 * Stays 0 until the first pick and then keeps the last picked id, since a selection that
	 * clears to null is ignored.
	 */
	private short _selectedID = 0;

	public CategoryEntityChooserView(AbstractApp app, String category, Collection<RESEntity> entities) {
		_app = app;
		_category = category;
		setModal(true);
		setResizable(true);

		_labelID = D20LF.L.labelCommon(" ", SwingConstants.CENTER, 10);
		_areaItems = LAF.Area.clear(new FlowLayout(FlowLayout.LEFT, 2, 2));

		final JComponent areaPreview = LAF.Area.clear();
		areaPreview.add(_preview, BorderLayout.CENTER);
		areaPreview.add(_labelID, BorderLayout.SOUTH);
		areaPreview.setPreferredSize(new Dimension(120, 120));

		setLayout(new BorderLayout(0, 4));
		add(areaPreview, BorderLayout.NORTH);
		final javax.swing.JScrollPane sPane = LAF.Area.sPane(_areaItems, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		sPane.getViewport().addComponentListener(new LAF.Area.SizeMonitor(_areaItems, THUMB, 2));
		add(sPane, BorderLayout.CENTER);
		setPreferredSize(new Dimension(320, 420));

		// Only a non-null selection updates _selectedID and notifies. Listeners are called on a
		// copy of the list, so one may add listeners while being told.
		_selectionMgr.pokeChangeListener(ce -> {
			final CategoryEntityItem item = _selectionMgr.getSelected();
			if (null == item)
				return;
			_selectedID = item.accessID();
			for (EntitySelectionListener listener : new ArrayList<EntitySelectionListener>(_listeners))
				listener.entitySelected(_selectedID);
		});

		// Runs after _areaItems and the selection manager's listener exist, since assignEntities
		// fills that area and wires items to the manager.
		assignEntities(entities);
	}

	@Override
	public String getTitle() {
		return "Choose an Image";
	}

	public void addEntitySelectionListener(EntitySelectionListener listener) {
		_listeners.add(listener);
	}

	public short getSelectedID() {
		return _selectedID;
	}

	/**
	 * Rebuilds the thumbnails; null counts as none.
	 */
	public void assignEntities(Collection<RESEntity> entities) {
		// Old items are removed before new ones are added, so a second call replaces the grid
		// instead of appending to it. revalidate and repaint then make Swing lay out and draw the
		// changed children.
		_areaItems.removeAll();
		if (null != entities)
			for (RESEntity entity : entities) {
				final CategoryEntityItem item = new CategoryEntityItem(this, entity.getID(), loadImage(entity.getID()), _selectionMgr);
				item.setPreferredSize(new Dimension(THUMB, THUMB));
				item.setToolTipText(entity.getFilenameKey());
				item.pokeActionListener(ae -> confirm());
				_areaItems.add(item);
			}
		_areaItems.revalidate();
		_areaItems.repaint();
	}

	/**
	 * Reads the category's listing again, e.g. after an import.
	 */
	public void refresh() {
		try {
			// The listing is read on the calling thread, while the rebuild is handed to
			// D20LF.swingSafe. Any failure is logged and leaves the current thumbnails in place.
			final Collection<RESEntity> entities = _app.accessRES().getListing(_category);
			D20LF.swingSafe(() -> assignEntities(entities), false);
		} catch (Exception e) {
			LoggingManager.warn(CategoryEntityChooserView.class, "Failed to refresh the listing of " + _category, e);
		}
	}

	/**
	 * Falls back to the category's anonymous image both when the provider returns null and when it
	 * throws, so every entity still gets a thumbnail; the failure is only logged at debug level.
	 */
	private Image loadImage(short id) {
		try {
			final Image img = _app.accessImageProvider().getEntityAsImage(_category, id);
			if (null != img)
				return img;
		} catch (Exception e) {
			LoggingManager.debug(CategoryEntityChooserView.class, "No image for " + _category + ":" + id);
		}
		return _app.accessImageProvider().getAnonymous(_category);
	}

	/**
	 * Shows the image in the preview.
	 */
	void assignImage(short id, Image image) {
		_preview.assign(image);
		// A single space rather than empty text keeps the label holding its line's height when no
		// image is shown.
		_labelID.setText(null == image ? " " : "#" + id);
	}

	/**
	 * A double click confirms the pick when the chooser is a dialog.
	 */
	private void confirm() {
		if (isInWindow())
			doClick_OK();
	}

	private static class Preview extends JComponent {
		private Image _image;

		void assign(Image image) {
			_image = image;
			repaint();
		}

		@Override
		protected void paintComponent(Graphics g) {
			if (null != _image)
				D20ImageEffects.drawBestFit((Graphics2D) g, _image, new Rectangle(getSize()), this);
		}
	}
}

/*
 * Edits the marketplace model's banners as a stack of rows. Each row has an image URL field with
 * upload support, a target URL field, up/down jog buttons and a delete button. The component keeps
 * its own copy of the banner list. Adding, deleting or moving a banner edits that copy and then
 * rebuilds every row through updateItems, so a row's position always matches its banner's list
 * index. Typing in a row writes the trimmed text straight into that row's banner model. commit
 * replaces the model's banners with fresh models built from each row's fields.
 */
package com.calsatro.d20.common.live.content.manage;

import com.sengent.jadvanced.layout.VerticalFlowLayout;
import com.evrenix.common.FileCommon;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20Tumbler;
import com.calsatro.d20.laf.BlockerView;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.event.ContentChangedAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Presents {@link BannerModel}s in the {@link MarketplaceModel}
 * as a group.
 * 
 */
final class BannersArea extends JComponent{

	/**
	 * Working copy of the banners in display order; index i here matches row i in _items, and
	 * every row action relies on that.
	 */
	private final List<BannerModel> _banners;
	/**
	 * Blocker that each row hands to its image upload control and uses for its name prompts.
	 */
	private final BlockerView _blocker;

	/**
	 * Presents each Banner as a group.
	 * 
	 * @param model
	 *            Data model
	 * @param blocker
	 *            used to block UX while processing
	 */
	BannersArea(MarketplaceModel model, BlockerView blocker) {
		_blocker = blocker;

		setBorder(D20LF.Brdr.titled("Banners"));

		VerticalFlowLayout layout = new VerticalFlowLayout();
		layout.setVgap(0);
		setLayout(layout);

		// Copied so that reordering, adding and deleting leave the marketplace model's own list
		// untouched until commit.
		_banners = new ArrayList<BannerModel>(model.getBanners());

		updateItems();
	}

	/**
	 * Rows built by the last updateItems, in the same order as _banners; a row finds its own index
	 * here with indexOf.
	 */
	private List<BannerItem> _items;

	/**
	 * Rebuilds the whole view from _banners: the Add button, a 4-pixel strut, then one row per
	 * banner numbered from 1. Old rows are discarded, so a row reference held across a call goes
	 * stale.
	 */
	private void updateItems() {
		removeAll();

		add(LAF.Button.commonSmall(new AddBannerAction()));
		add(Box.createVerticalStrut(4));

		_items = new ArrayList<BannerItem>();
		{
			int index = 1;
			for (BannerModel banner : _banners) {
				BannerItem item = new BannerItem(index++, banner);
				add(item);
				_items.add(item);
			}
		}

		// validate and repaint are needed because the children were swapped after the component
		// may already be on screen.
		validate();
		repaint();
	}

	private class BannerItem extends JComponent
		implements ImageURLWithUploadVC.Provider {

		private final ImageURLWithUploadVC _vcImageUrl;
		private final JTextField
			_textTargetUrl;
		private final boolean _tint;

		BannerItem(int index, final BannerModel model) {
			// Even-numbered rows (2, 4, ...) get a light shade so neighbouring rows stand apart;
			// index 3 gives 3 % 2 = 1, so no tint.
			_tint = (0 == index%2);

			int columns = 14;
			_vcImageUrl = new ImageURLWithUploadVC(this);
			JTextField text = _vcImageUrl.peekText();
			text.setText(model.getImageUrl());
			// Keeps the row's banner model in step with each keystroke, storing the trimmed text.
			text.getDocument().addDocumentListener(new ContentChangedAdapter() {
				@Override
				protected void recognizeChange() {
					model.setImageUrl(_vcImageUrl.peekText().getText().trim());
				}
			});
			_textTargetUrl = D20LF.T.field(model.getTargetUrl(), columns);
			_textTargetUrl.getDocument().addDocumentListener(
				new ContentChangedAdapter() {
					@Override
					protected void recognizeChange() {
						model.setTargetUrl(_textTargetUrl.getText().trim());
					}
				}
			);

			String[] wests = {
				HeroItemArea.IMAGE_URL, HeroItemArea.TARGET_URL
			};
			JComponent[] centers = {
				_vcImageUrl.buildView(), _textTargetUrl
			};

			JLabel labelIndex = LAF.Label.common(Integer.toString(index), 24);
			PanelFactory.fixWidth(labelIndex, 28);

			JComponent areaW = LAF.Area.clear();
			areaW.add(buildJog(), BorderLayout.WEST);
			areaW.add(labelIndex, BorderLayout.EAST);

			final JComponent area1 = LAF.Area.clear();
			area1.add(areaW, BorderLayout.WEST);
			area1.add(D20LF.Pnl.labeled(wests, centers));
			JComponent shim = LAF.Button.miniX(new AbstractAction() {
				{
					putValue(SHORT_DESCRIPTION, "Delete this banner");
				}
				@Override
				public void actionPerformed(ActionEvent e) {
					if (D20LF.Dlg.showConfirmation(
						SwingUtilities.windowForComponent(BannersArea.this),
						"Delete this banner?")){
						// This row's position in _items equals its banner's position in _banners,
						// so removing at that index deletes the matching banner.
						int at = _items.indexOf(BannerItem.this);
						_banners.remove(at);
						updateItems();
					}
				}
			});
			area1.add(shim, BorderLayout.EAST);

			setLayout(new BorderLayout());
			add(area1);
			setBorder(D20LF.Brdr.padded(3));
		}

		/**
		 * Builds the up and down arrows. Each one swaps this row's banner with its neighbour in
		 * _banners and then rebuilds. Moving up at index 0 or down at the last index does nothing.
		 * Example: at = 2, up removes index 2 and reinserts it at 1.
		 */
		private JComponent buildJog() {
			Action upAction = new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int at = _items.indexOf(BannerItem.this);
					if (at <= 0)
						return;

					BannerModel removed = _banners.remove(at);
					_banners.add(at -1, removed);

					updateItems();
				}
			};

			Action downAction = new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int at = _items.indexOf(BannerItem.this);
					if (at >= _items.size()-1)
						return;

					BannerModel removed = _banners.remove(at);
					_banners.add(at +1, removed);

					updateItems();
				}
			};

			JComponent area = LAF.Area.clear();
			area.add(D20Tumbler.buildUpButton(upAction), BorderLayout.NORTH);
			area.add(D20Tumbler.buildDownButton(downAction), BorderLayout.SOUTH);
			return LAF.Area.Floating.vertical(area);
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);

			if (_tint) {
				// Black at alpha 20 of 255, a faint overlay painted over the normal background.
				g.setColor(new Color(0, 0, 0, 20));
				Dimension size = getSize();
				g.fillRect(0, 0, size.width, size.height);
			}
		}

		/**
		 * Builds a new banner from the current field text through the shared acquire helper, which
		 * may throw UserVisibleException for a field. commit stores these new models, not the ones
		 * edited live by the listeners.
		 */
		BannerModel produce() throws UserVisibleException {
			final String
				imageUrl = UpdateMarketplaceArea.acquire(
					_vcImageUrl.peekText(), HeroItemArea.IMAGE_URL),
				targetUrl = UpdateMarketplaceArea.acquire(
					_textTargetUrl, HeroItemArea.TARGET_URL);

			return new BannerModel(imageUrl, targetUrl);
		}

		@Override
		public BlockerView peekBlocker() {
			return _blocker;
		}

		@Override
		public String peekRemotePath() {
			// Remote folder name that the upload control uses for banner images.
			return "banner";
		}

		/**
		 * Prompts for a publisher name for the upload, starting from the target URL text. The
		 * prompt repeats until the name is at most 10 characters and has no character that
		 * FileCommon flags as illegal in file names.
		 */
		@Override
		public String peekRemoteName() throws UserCancelledException{
			String name = _textTargetUrl.getText().trim();

			{
				boolean legit = false;
				while (!legit) {
					// let them enter their name
					name = D20LF.Dlg.showPromptForText(_blocker, "Publisher Name",
						name, 10).trim();
					{
						// check for 10 char limit.
						int maxLen = 10;
						if (name.length() > maxLen){
							D20LF.Dlg.showError(_blocker, "Please shorten the name to "+
								maxLen+" characters and try again.");
							// continue re-prompts with the rejected name already filled in.
							continue;
						}
					}
					{
						char illegalFileCharacter = FileCommon
							.hasIllegalFileCharacter(name);
						// '\0' means no illegal character was found; any other value is the
						// offending character, which the error message names.
						if (illegalFileCharacter != '\0'){
							D20LF.Dlg.showError(_blocker, "Please remove all "+
								illegalFileCharacter+" characters and try again.");
							continue;
						}
					}
					legit = true;
				}
			}

			return name;
		}
	}

	/**
	 * Clears the given model's banner list and refills it from the rows in display order. If a
	 * row's produce throws, the list keeps only the banners from the rows before it.
	 */
	void commit(MarketplaceModel model) throws UserVisibleException {
		List<BannerModel> banners = model.getBanners();
		banners.clear();
		for (BannerItem item : _items)
			banners.add(item.produce());
	}

	private class AddBannerAction extends AbstractAction {
		AddBannerAction() {
			super("Add Banner");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// New banners are inserted at the top and appear as row 1.
			_banners.add(0, new BannerModel());
			updateItems();
		}
	}
}

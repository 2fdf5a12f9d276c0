/*
 * Form for the four hero item fields: image URL with upload support, target URL, title and
 * summary. reflect copies a model into the fields. commit reads them back through the shared
 * acquire helper, passing false for title and summary, so those two are acquired differently from
 * the URLs. isEmpty and clear act on all four text components together.
 */
package com.calsatro.d20.common.live.content.manage;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Encapsulates the elements of presenting/updating a {@link HeroItemModel}
 * within the manage area UX
 * 
 */
final class HeroItemArea extends JComponent {

	/**
	 * Field labels, also used by BannersArea and passed to acquire to name the field.
	 */
	static final String
		IMAGE_URL = "Image URL",
		TARGET_URL = "Target URL";
	private static final String
		TITLE = "Title",
		SUMMARY = "Summary";

	private final JTextField
		_textTitle,
		_textTargetUrl;
	private final JTextArea _textSummary;
	private final ImageURLWithUploadVC _vcImageUrl;

	HeroItemArea(ImageURLWithUploadVC.Provider provider) {
		int columns = 14;
		_vcImageUrl = new ImageURLWithUploadVC(provider);
		_textTargetUrl = D20LF.T.field("", columns);
		_textTitle = D20LF.T.field("", columns);
		_textSummary = LAF.Text.area();
		_textSummary.setBorder(D20LF.Brdr.outline());

		String[] wests = {
				IMAGE_URL, TARGET_URL, TITLE, SUMMARY
		};
		JComponent[] centers = {
				_vcImageUrl.buildView(), _textTargetUrl, _textTitle,
				_textSummary
		};

		setLayout(new BorderLayout());
		add(D20LF.Pnl.labeled(wests, centers));
	}

	/**
	 * Convenience constructor that fills the fields from model straight away.
	 */
	HeroItemArea(HeroItemModel model, ImageURLWithUploadVC.Provider provider) {
		this(provider);
		reflect(model);
	}

	void reflect(HeroItemModel model) {
		_vcImageUrl.peekText().setText(model.getImageUrl());
		_textTargetUrl.setText(model.getTargetUrl());
		_textTitle.setText(model.getTitle());
		_textSummary.setText(model.getSummary());
	}

	/**
	 * Every field is acquired before any setter runs, so if acquire throws, the model keeps all
	 * its old values.
	 */
	void commit(HeroItemModel model) throws UserVisibleException {
		final String
			imageUrl = UpdateMarketplaceArea.acquire(_vcImageUrl.peekText(), IMAGE_URL),
			targetUrl = UpdateMarketplaceArea.acquire(_textTargetUrl, TARGET_URL),
			title = UpdateMarketplaceArea.acquire(_textTitle, TITLE, false),
			summary = UpdateMarketplaceArea.acquire(_textSummary, SUMMARY, false);
		model.setImageUrl(imageUrl);
		model.setTargetURL(targetUrl);
		model.setTitle(title);
		model.setSummary(summary);
	}
	
	private JTextComponent[] ts(){
		JTextComponent[] ts = {
			_vcImageUrl.peekText(), _textTargetUrl, _textTitle, _textSummary
		};
		return ts;
	}
	
	/**
	 * Text that is only whitespace counts as empty.
	 */
	boolean isEmpty(){
		for (JTextComponent txt : ts())
			if (!txt.getText().trim().isEmpty())
				return false;
		return true;
	}
	
	void clear(){
		for (JTextComponent txt : ts())
			txt.setText("");
	}
}

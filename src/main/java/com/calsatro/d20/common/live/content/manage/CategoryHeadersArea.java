/*
 * Edits one category header at a time. A combo lists every category path from the model, and one
 * shared HeroItemArea shows the header for the selected path. Changing the selection first
 * captures the form into the active header, then reflects the newly selected one, creating and
 * registering an empty header if there is none. If capture throws, the combo is set back to the
 * active category and the error is shown. commit captures the form and removes every header that
 * is still empty.
 */
package com.calsatro.d20.common.live.content.manage;

import com.evrenix.common.ObjectCommon;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.laf.BlockerView;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.apache.logging.log4j.Logger;

/**
 * Presents {@link CategoryHeaderModel}s in the {@link MarketplaceModel}
 * as a group.
 */
final class CategoryHeadersArea extends JComponent
	implements ImageURLWithUploadVC.Provider{

	private static final Logger lg = LoggingManager.getLogger(CategoryHeadersArea.class);

	private final JComboBox<String> _comboCategories;
	private final HeroItemArea _heroItemArea;
	private final MarketplaceModel _model;
	/**
	 * Header shown in the form; in the combo listener it is still the previous selection's header,
	 * because the combo has already changed when the listener runs.
	 */
	private CategoryHeaderModel _activeModel;
	/**
	 * Set while the listener resets the combo itself, so that reset does not start another capture
	 * and reflect.
	 */
	private boolean _cascade = false;
	private final BlockerView _blocker;
	
	/**
	 * Presents each Category Header as a group.
	 * 
	 * @param model Data model
	 * @param blocker used to block UX while processing
	 */
	CategoryHeadersArea(MarketplaceModel model, BlockerView blocker) {
		_model = model;
		_blocker = blocker;
	
		setBorder(D20LF.Brdr.titled("Category Headers"));

		List<CategoryTree> categories = model.getCategories();
		_comboCategories = D20LF.Spcl.combo(CategoryTree.flatten(categories));
		_comboCategories.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (_cascade)
					return;
				
				try{
					capture();
					reflect();
				} catch (UserVisibleException uve){
					_cascade = true;
					// Returns the selection to the category whose form failed, keeping the combo,
					// the form and _activeModel in agreement.
					_comboCategories.setSelectedItem(_activeModel.getName());
					_cascade = false;
					D20LF.Dlg.showError(CategoryHeadersArea.this, uve);
				}
			}
		});
		
		_heroItemArea = new HeroItemArea(this);

		// Loads the initially selected category; this requires the combo to have at least one
		// item, since peekCategory calls toString on the selection.
		reflect();
		
		JComponent area = LAF.Area.clear(2, 0);
		area.add(D20LF.Pnl.labeled("Category ", _comboCategories), BorderLayout.CENTER);
		area.add(LAF.Button.common(new AbstractAction("Clear") {
			{
				putValue(SHORT_DESCRIPTION, "Clears the values for the header for the active Category");
			}
			@Override
			public void actionPerformed(ActionEvent e) {
				// With every field blank there is nothing to clear, so no confirmation is shown;
				// clearing only empties the fields, and the header changes on the next capture.
				if (_heroItemArea.isEmpty())
					return;
				
				if (D20LF.Dlg.showConfirmation(CategoryHeadersArea.this,
						"Are you sure you wish to clear the header for the active Category?"))
					_heroItemArea.clear();
			}
		}), BorderLayout.EAST);
		
		setLayout(new BorderLayout(0, 1));
		add(area, BorderLayout.NORTH);
		add(_heroItemArea, BorderLayout.SOUTH);
	}

	private void capture() throws UserVisibleException {
		// The header is registered under its name before its fields are set, so the map holds it
		// whether the form is filled or blank. A blank form clears the header directly instead of
		// passing blank fields through HeroItemArea.commit.
		_model.getCategoryHeaders().put(_activeModel.getName(), _activeModel);
		if (!_heroItemArea.isEmpty())
			_heroItemArea.commit(_activeModel);
		else
			_activeModel.clear();
	}

	private String peekCategory() {
		return _comboCategories.getSelectedItem().toString();
	}
	
	private void reflect() {
		String category = peekCategory();
		final Map<String, CategoryHeaderModel> categoryHeaders = _model.getCategoryHeaders();
		CategoryHeaderModel data = categoryHeaders.get(category);
		if (null == data){
			data = new CategoryHeaderModel();
			data.setName(category);
			categoryHeaders.put(category, data);
		}
		
		_activeModel = data;
		_heroItemArea.reflect(data);
	}
	
	void commit(MarketplaceModel model) throws UserVisibleException {
		capture();
		
		// Entries are removed through the iterator so they can be dropped while the loop runs.
		Iterator<Map.Entry<String,CategoryHeaderModel>> i = _model.getCategoryHeaders()
			.entrySet().iterator();
		while(i.hasNext()){
			Map.Entry<String,CategoryHeaderModel> entry = i.next();
			if (entry.getValue().isEmpty()){
				lg.debug("Culled empty header: "+entry.getKey());
				i.remove();
			}
		}
	}

	@Override
	public BlockerView peekBlocker() {
		return _blocker;
	}

	@Override
	public String peekRemotePath() {
		return "cat";
	}

	@Override
	public String peekRemoteName() {
		String category = peekCategory();
		// The remote file name is the MD5 of the category path's bytes in the platform default
		// charset, so paths containing "|" or spaces still give a fixed-form name.
		return ObjectCommon.md5Data(category.getBytes());
	}
}

/*
 * Extends the drop bar with a toggle that switches the body between a detailed and a brief view
 * and keeps that choice in the app preferences. The hidden state is a set of instrument class
 * names stored under this class's name, so all expander bars share one set, and each instrument
 * class is hidden or shown on its own. The left side of the title bar holds a CardLayout with a
 * hide and a show button. Each button swaps the card, updates the set, rebuilds the body and saves
 * the preferences.
 */
package com.calsatro.d20.common.map.instrument;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.options.D20PreferencesModel;
import com.calsatro.lf.win.MGWinUtil;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;

public abstract class MapInstrumentDropBar_Expander extends MapInstrumentDropBar_Abstract {

	public MapInstrumentDropBar_Expander(AbstractApp app, MapInstrument_Default instrument, boolean showCancelButton) {
		super(instrument, showCancelButton);
		_app = app;
		// Built here rather than from the superclass constructor, because the title bar reads
		// preferences through _app, which is still null while super runs.
		buildContent(showCancelButton);
	}

	@Override
	protected boolean delayContentBuild() {
		return true;
	}

	/**
	 * Any failure reading the preferences is logged and treated as hidden, so the brief body is
	 * used.
	 */
	private boolean isShown() {
		try {
			Set<String> hidden = peekHidden();
			return ! hidden.contains(memoryKey());
		}
		catch (Exception e) {
			LoggingManager.severe(MapInstrumentDropBar_Expander.class, "Unexpected failure", e);
		}

		return false;
	}

	private String memoryKey() {
		return accessInstrument().getClass().getName();
	}

	private Set<String> peekHidden() {
		D20PreferencesModel preferences = _app.accessPreferences();
		String key = MapInstrumentDropBar_Expander.class.getName();
		Set<String> hidden = (Set<String>) preferences.accessObject(key);

		// On first access an empty set is created and assigned into the preferences under this
		// class's name.
		if (null == hidden) {
			hidden = new HashSet<String>();
			preferences.assignObject(key, hidden);
		}

		return hidden;
	}

	@Override
	protected JComponent buildContent_TitleBarLeft() {
		_buttonHide = LAF.Button.png(HIDE, new HideAction());
		_buttonShow = LAF.Button.png(SHOW, new ShowAction());

		JComponent area = LAF.Area.clear(_layout = new CardLayout());
		area.add(_buttonHide, HIDE);
		area.add(_buttonShow, SHOW);

		// While the detail is shown, the hide button is the visible card, and the show button
		// otherwise.
		String cardToShow = isShown() ? HIDE : SHOW;
		_layout.show(area, cardToShow);

		return LAF.Area.miniWrapper(area);
	}

	private class HideAction extends AbstractAction {

		private HideAction() {
			putValue(Action.SHORT_DESCRIPTION, "Hide Detail");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The button's parent is the CardLayout area, so the card can be flipped without a
			// separate reference to that area.
			_layout.show(_buttonHide.getParent(), SHOW);
			peekHidden().add(memoryKey());
			updateBody();
			_app.savePreferences();
		}

	}

	private class ShowAction extends AbstractAction {

		private ShowAction() {
			putValue(Action.SHORT_DESCRIPTION, "Show Detail");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			_layout.show(_buttonHide.getParent(), HIDE);
			peekHidden().remove(memoryKey());
			updateBody();
			_app.savePreferences();
		}

	}

	@Override
	protected final JComponent buildContent_Body() {
		_areaBody = LAF.Area.clear();
		_areaBody.add(determineBody());
		return _areaBody;
	}

	public final void updateBody() {
		_areaBody.removeAll();
		_areaBody.add(determineBody());
		// The new body can differ in size, so the area is revalidated and repainted after the
		// swap.
		MGWinUtil.forceValidate(_areaBody);
		_areaBody.repaint();
	}

	private JComponent determineBody() {
		return isShown() ? accessContent_BodyShown() : accessContent_BodyHidden();
	}

	protected abstract JComponent accessContent_BodyShown();

	protected abstract JComponent accessContent_BodyHidden();

	private JButton _buttonHide;
	private JButton _buttonShow;
	private JComponent _areaBody;
	private CardLayout _layout;
	private static final String HIDE = "hide";
	private static final String SHOW = "show";
	private final AbstractApp _app;

}

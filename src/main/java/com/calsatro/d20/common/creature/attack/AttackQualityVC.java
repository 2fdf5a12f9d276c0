/*
 * Provides a Swing editor for one damage line's set of quality names, shown as a horizontal row of
 * removable tokens followed by a "+ Quality" button. The constructor keeps the caller's set, and
 * every add, replace or remove changes that set in place. After each change the row is rebuilt and
 * change listeners are notified. Adding and replacing both open a child popup of the parent gump
 * that lists the available qualities, sorted, and commits the single selected entry.
 */
package com.calsatro.d20.common.creature.attack;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20PopupGump;
import com.calsatro.d20.common.lf.D20PopupGumpChild;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.sengent.jadvanced.event.ButtonMimicAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import org.apache.logging.log4j.Logger;

public class AttackQualityVC extends D20AbstractMVC {

	private static final long serialVersionUID = 736132777938539416L;

	/**
	 * The caller's own set, not a copy, so edits here show up wherever else it is held;
	 * LinkedHashSet ignores duplicate names and keeps insertion order, which is the token order on
	 * screen.
	 */
	private final LinkedHashSet<String> _qualities;

	private JComponent _areaQualities;

	private final D20PopupGump _parentGump;

	private static final Logger lg = LoggingManager.getLogger(AttackQualityVC.class);


	public AttackQualityVC(LinkedHashSet<String> qualities, List<String> availableQualities, D20PopupGump parentGump){
		_qualities = qualities;
		_parentGump = parentGump;
		// QUALITIES is static, so each construction replaces the choice list for every instance's
		// popups, not just this one's.
		QUALITIES = availableQualities;
	}

	@Override
	protected JComponent buildContent_Initial() {
		_areaQualities = Box.createHorizontalBox();
		refreshQualities();
		return _areaQualities;
	}




	/**
	 * Clears the box and adds one token plus a 2-pixel strut per quality, then the add button, so
	 * the button always sits last; with an empty set only the button is shown.
	 */
	private void refreshQualities()
	{
		_areaQualities.removeAll();
		String q = "";
		for (Object quality : _qualities) {
			if(quality instanceof String){
				q = (String)quality;
			}else {
				q = ((CreatureAttackQuality)quality).declareName();
			}
			_areaQualities.add(new QualityToken(q));
			_areaQualities.add(Box.createHorizontalStrut(2));
		}

		_areaQualities.add(LAF.Button.common(new NewQualityAction()));
	}
	
	/**
	 * Any path that changes _qualities ends here, so the display is rebuilt before listeners are
	 * told of the change.
	 */
	private void refresh(){
		refreshQualities();
		notifyChangeListeners();
	}

	/**
	 * Popup body shared by the add and replace popups; subclasses differ only in what commit does
	 * with the selection.
	 */
	private abstract class NewQualityGump extends D20PopupGumpChild {
		private JList<String> _listQualities;


		private NewQualityGump() {
			super(_parentGump);
		}

		@Override
		protected JComponent buildContent() {
			// Sorting a copy leaves the shared static QUALITIES list in its original order.
			ArrayList<String> qualities = new ArrayList<>();
			qualities.addAll(QUALITIES);
			Collections.sort(qualities);

			// With nothing to choose from, the popup marks itself for removal and shows an empty
			// panel, since there is no list to select from.
			if (qualities.isEmpty()) {
				markForDeath();
				return new JPanel();
			}

			_listQualities = D20LF.Spcl.list(qualities.toArray(new String[0]));
			_listQualities.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			_listQualities.getSelectionModel().addListSelectionListener(new Gopher());

			return new JScrollPane(_listQualities, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		}

		@Override
		protected JComponent buildContent_Console() {
			return null;
		}

		/**
		 * Treats the selection as valid only when a row is actually selected.
		 */
		private class Gopher extends D20PopupGump.SelectionGopher {
			@Override
            protected boolean isSelectionValid() {
				return accessSelected() != null;
			}
		}

		protected String accessSelected() {
			return _listQualities.getSelectedValue();
		}
	}
	
	private class NewQualityGump_New extends NewQualityGump {

		@Override
		protected void commit(D20PopupGump parentGump) {
			String quality = accessSelected();
			if (quality != null) {
					// Adding a name already in the set leaves the set unchanged, but the display
					// is still rebuilt and listeners still notified.
					_qualities.add(quality);
					refresh();
			} else
				LoggingManager.severe(NewQualityGump.class, "Ignoring attempt to add quality when none are selected");
		}
	}
	
	private class NewQualityGump_Change extends NewQualityGump {
		
		private final String _qualityToReplace;

		private NewQualityGump_Change(String qualityToReplace){
			_qualityToReplace = qualityToReplace;
		}

		@Override
		protected void commit(D20PopupGump parentGump) {
			String quality = accessSelected();
			if (quality != null) {
				// Remove then add puts the chosen quality at the end of the order; for example,
				// replacing "Fire" in [Fire, Cold] with "Acid" gives [Cold, Acid].
				_qualities.remove(_qualityToReplace);
				_qualities.add(quality);
				refresh();
			} else
				LoggingManager.severe(AttackQualityVC.class, "Ignoring attempt to add quality when none are selected");
		}
	}

	private static List<String> QUALITIES;


	private class NewQualityAction extends AbstractAction {
		private NewQualityAction() {
			super("+ Quality");
			putValue(SHORT_DESCRIPTION, "Creates a new quality for this line of damage");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// The popup is anchored to the clicked button, taken from the event source.
			_parentGump.showChild(new NewQualityGump_New(), (JComponent) ae.getSource());
		}
	}
	
	/**
	 * One quality shown as a clickable label with a small remove button on its east side; clicking
	 * the label opens the replace popup for this quality.
	 */
	private class QualityToken extends JComponent implements ActionListener{
		
		private final String _quality;
		
		private QualityToken(String quality){
			_quality = quality;
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			
			add(buildContent_Label(quality));
			
			add(LAF.Button.miniXInWrapper(new RemoveQualityAction()), BorderLayout.EAST);
		}
		
		protected JComponent buildContent_Label(String quality) {
			JLabel label = D20LF.L.labelCommon(quality);
			label.setCursor(new Cursor(Cursor.HAND_CURSOR));
			// Registers this token as the label's action listener, so a click on the label runs
			// actionPerformed below.
			new ButtonMimicAdapter(label, this);
			return label;
		}

		@Override
		protected void paintComponent(Graphics g) {
			Dimension size = getSize();
				// Draws a translucent black background (alpha 50 of 255) plus outline behind the
				// label.
				g.setColor(new Color(0, 0, 0, 50));
			g.fillRect(0, 0, size.width, size.height);
			g.drawRect(0, 0, size.width, size.height);
		}
		
		@Override
		public void actionPerformed(ActionEvent ae) {		
			_parentGump.showChild(new NewQualityGump_Change(_quality), (JComponent) ae.getSource());
		}
		
		private class RemoveQualityAction extends AbstractAction {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Removes this token's quality by name from the shared set; the rebuild then drops
				// this token.
				_qualities.remove(_quality);
				refresh();
			}
		}
	}
}

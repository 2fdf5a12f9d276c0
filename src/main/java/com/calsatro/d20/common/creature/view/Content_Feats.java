/*
 * Lets the user view and edit a creature's list of feats, kept in the working array _featsKnown,
 * which starts as a copy of the template's feats and is written back only by commit. FeatsPanel
 * draws one SingleFeatPanel row per feat, sorted by name, or a "No Feats" label when the list is
 * empty. Each row's delete button and both dialog paths change _featsKnown: the Add dialog picks
 * from the binder's feats that are not yet known, and the Custom dialog builds feats from typed
 * names. Both dialogs merge through fuseWithKnown, which drops duplicates before appending.
 */
package com.calsatro.d20.common.creature.view;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.DiveInContext;
import com.calsatro.d20.common.decision.DivingContextPanelMVC;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.feat.Feat_InitModifier;
import com.calsatro.d20.common.game.feat.GenericFeat;
import com.calsatro.d20.common.lf.D20FilterMVC;
import com.calsatro.lf.win.MGWinUtil;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Content_Feats extends AbstractCreatureContent {
	private static final long serialVersionUID = -2226705351081785003L;
	
	/**
	 * Pool of feats offered by the Add dialog, taken once from the app's feat binder at
	 * construction.
	 */
	private final GenericFeat[] _featsInBinder;
	/**
	 * Working list that delete and fuse replace with a new array; null from the template becomes
	 * an empty array so length checks never see null.
	 */
	private GenericFeat[] _featsKnown;
	private final FeatsPanel _areaFeats;
	
	public Content_Feats(AbstractApp app, AbstractCreatureInPlay template, boolean editable) {
		super(template, editable);
		
		_featsInBinder = app.accessBinder_Feat().accessFeats();
		_featsKnown = accessCreature().getTemplate().getFeats().getFeats();
		if(null == _featsKnown)
			_featsKnown = new GenericFeat[0];
		
		_areaFeats = new FeatsPanel();
		// A read-only view hides the console that buildConsoleComponents fills with the Add and
		// Custom buttons.
		if(! editable) _areaFeats.hideConsole();
		
		setLayout(new BorderLayout());
		add(_areaFeats.buildView(), BorderLayout.CENTER);
	}
	
	private class FeatsPanel extends DivingContextPanelMVC{
		private JComponent _area;
		
		protected JComponent buildDefaultContent() {
			// One column and any number of rows with a 1-pixel vertical gap, so each feat row
			// stacks under the last.
			_area = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 1));
			_area.setBorder(D20LF.Brdr.padded(2));
			updateDefaultContent();
			return LAF.Area.sPane(PanelFactory.newHuggingPanelN(_area), 20, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		}

		protected JComponent[] buildConsoleComponents() {
			return new JComponent[]{
				AbstractCreatureContent.reduceButton(LAF.Button.common(new AddFeatAction())),
				AbstractCreatureContent.reduceButton(LAF.Button.common(new CustomFeatAction())),
			};
		}

		/**
		 * Rebuilds every row from _featsKnown, so any change to that array shows only after this
		 * runs.
		 */
		protected void updateDefaultContent() {
			_area.removeAll();
			
			if(null != _featsKnown && _featsKnown.length > 0){
				// Sorting is in place, so _featsKnown itself is reordered and commit stores the
				// name-sorted order.
				Arrays.sort(_featsKnown, new GenericFeat.ByNameComparator());
				for(int i = 0; i < _featsKnown.length; i++){
					_area.add(new SingleFeatPanel(_featsKnown[i]));
				}
			}else{
				_area.add(D20LF.L.labelCommon("No Feats"));
			}
			
			// Rows added or removed after the panel is shown need a fresh layout pass and a
			// repaint before they appear.
			MGWinUtil.forceValidate(_area);
			_area.repaint();
		}
	}
	
	private class SingleFeatPanel extends JPanel {
		private final GenericFeat _feat;
		
		private SingleFeatPanel(GenericFeat feat) {
			super();
			
			_feat = feat;
			
			setLayout(new BorderLayout());
			setBorder(D20LF.Brdr.padded(2));
			add(D20LF.L.labelCommon_Left(feat.getName()));
			// The delete button is added only in editable mode.
			if(isEditable()) add(LAF.Button.miniXInWrapper(new DeleteFeatAction()), BorderLayout.EAST);
			setBackground(Color.LIGHT_GRAY);
		}
		
		private class DeleteFeatAction extends AbstractAction {
			public void actionPerformed(ActionEvent ae) {
				// Drops only the first entry equal to _feat and keeps the order of the rest; for
				// example, deleting A from [A, B, A] gives [B, A].
				GenericFeat[] survivors = new GenericFeat[_featsKnown.length - 1];
				int targetIndex = 0;
				boolean deleted = false;
				for (int i = 0; i < _featsKnown.length; i++) {
					if(! deleted && _feat.equals(_featsKnown[i])) {
						deleted = true;
						continue;
					}
					
					survivors[targetIndex++] = _featsKnown[i];
				}
				
				_featsKnown = survivors;
				
				// A failure while redrawing is logged, and the deletion still stands in
				// _featsKnown.
				try {
					_areaFeats.updateDefaultContent();
				} catch (Exception e) {
					LoggingManager.severe(DeleteFeatAction.class, "Failed to updateDefaultContent", e);
				}
			}
		}
	}
	
	private class AddFeatAction extends AbstractAction {
		private AddFeatAction() {
			super("Add");

			putValue(SHORT_DESCRIPTION, "Add an existing Feat");
		}

		public void actionPerformed(ActionEvent ae) {
			_areaFeats.diveIntoContext(new AddFeatContext());
		}
	}
	
	private class CustomFeatAction extends AbstractAction {
		private CustomFeatAction() {
			super("Custom");

			putValue(SHORT_DESCRIPTION, "Add a custom Feat");
		}

		public void actionPerformed(ActionEvent ae) {
			_areaFeats.diveIntoContext(new CustomFeatContext());
		}
	}
	
	/**
	 * Redraws from the working list rather than rereading the template.
	 */
	public void refresh() {
		_areaFeats.updateDefaultContent();
	}
	
	/**
	 * Hands the working array itself to the target template.
	 */
	public void commit(AbstractCreatureInPlay template) {
		template.getTemplate().getFeats().setFeats(_featsKnown);
	}

	private class CustomFeatContext extends DiveInContext {
		private JTextArea _textCustom;

		protected JComponent buildContent() {
			_textCustom = D20LF.T.info("", 14);
			JScrollPane sPane = LAF.Area.sPane(_textCustom, 20, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			sPane.setBorder(BorderFactory.createLoweredBevelBorder());

			JComponent area = PanelFactory.newClearPanel();
			area.add(sPane, BorderLayout.CENTER);
			area.add(buildStandardConsole(), BorderLayout.SOUTH);

			assignFocusMonger(_textCustom);
			return area;
		}

		protected void recognizePressedOK() {
			ArrayList<GenericFeat> feats = new ArrayList<GenericFeat>();

			// Names are split at newlines or commas and trimmed; "Dodge, improved
			// initiative\nCleave" yields a Dodge feat, the standard init-modifier feat and a
			// Cleave feat.
			StringTokenizer sToke = new StringTokenizer(_textCustom.getText(), "\n,");
			while (sToke.hasMoreTokens()) {
				String featName = sToke.nextToken().trim();
				if (featName.equalsIgnoreCase("Improved Initiative"))
					feats.add(Feat_InitModifier.buildStandard());
				else
					feats.add(new GenericFeat(featName));
			}

			fuseWithKnown(feats.toArray(new GenericFeat[feats.size()]));
		}
	}

	private class AddFeatContext extends DiveInContext implements ChangeListener {
		private final D20FilterMVC _mvcFilter = new D20FilterMVC();
		private JList _chooser;

		protected JComponent buildContent() {
			// Registering here makes every filter change call stateChanged, which rebuilds the
			// chooser.
			_mvcFilter.addChangeListener(this);

			JComponent area = PanelFactory.newClearPanel();
			area.setLayout(new BorderLayout());
			area.add(_mvcFilter.buildView(), BorderLayout.NORTH);
			area.add(buildContent_Chooser(), BorderLayout.CENTER);
			area.add(buildStandardConsole(), BorderLayout.SOUTH);
			area.setBorder(BorderFactory.createLoweredBevelBorder());

			assignFocusMonger(_mvcFilter.declareInitialFocus());
			return area;
		}

		private JComponent buildContent_Chooser() {
			_chooser = D20LF.Spcl.list(resolveFeatsVisible());
			pressOKWhenDoubleClicked(_chooser);
			pressOKWhenLeftHeld(_chooser);
			return D20LF.Spcl.sPane(_chooser);
		}

		/**
		 * A binder feat is skipped if an equal feat is already known. With a filter set, it is
		 * also skipped when its upper-cased name does not contain the upper-cased filter text, so
		 * "pow" matches "Power Attack".
		 */
		private GenericFeat[] resolveFeatsVisible() {
			ArrayList<GenericFeat> visible = new ArrayList<GenericFeat>();

			Set<GenericFeat> known = new HashSet<GenericFeat>();
			for (int i = 0; i < _featsKnown.length; i++)
				known.add(_featsKnown[i]);

			boolean hasFilter = _mvcFilter.hasFilter();
			String filter = hasFilter ? _mvcFilter.getFilter().toUpperCase() : null;

			for (int i = 0; i < _featsInBinder.length; i++) {
				GenericFeat feat = _featsInBinder[i];
				if (known.contains(feat))
					continue;
				if (hasFilter)
					if (-1 == feat.getName().toUpperCase().indexOf(filter))
						continue;

				visible.add(feat);
			}

			return visible.toArray(new GenericFeat[visible.size()]);
		}

		public void stateChanged(ChangeEvent e) {
			// A new model replaces the old one on each filter change, so any current selection is
			// cleared.
			DefaultListModel model = new DefaultListModel();
			GenericFeat[] feats = resolveFeatsVisible();
			for (int i = 0; i < feats.length; i++)
				model.addElement(feats[i]);

			_chooser.setModel(model);
		}

		protected void recognizePressedOK() {
			// If nothing is selected, the array is empty and fuseWithKnown leaves the list
			// unchanged.
			fuseWithKnown(_chooser.getSelectedValues());
		}
	}
	
	/**
	 * Removes duplicates among the additions and any addition already known, then appends the rest
	 * after the existing feats. Known [Dodge] plus [Cleave, Dodge, Cleave] gives [Dodge, Cleave].
	 * Appended feats follow HashSet iteration order, not the order in which they were given, and
	 * no redraw happens here.
	 */
	private void fuseWithKnown(Object[] additional) {
		Set<Object> unique = new HashSet<Object>();
		for (Object candidate : additional)unique.add(candidate);
		for (Object known : _featsKnown) {
			if(unique.remove(known))
				LoggingManager.debug(Content_Feats.class, "Gutted redundant feat: " + known);
		}
		additional = unique.toArray(new Object[unique.size()]);
		
		GenericFeat[] updated = new GenericFeat[_featsKnown.length + additional.length];

		System.arraycopy(_featsKnown, 0, updated, 0, _featsKnown.length);
		System.arraycopy(additional, 0, updated, _featsKnown.length, additional.length);

		_featsKnown = updated;
	}
	
}

/*
 * Popup editing an attack's range as an index into one hundred increment labels whose units follow
 * the app's unit setting. Each combo pick is written into the working copy right away, and commit
 * copies that range to the original attack.
 */
package com.calsatro.d20.common.creature.view.attack.editor;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class CreatureAttackEditorGump_Range extends CreatureAttackEditorGump {

	private JComponent _areaRanges;

	@Override
	protected JComponent buildContent() {
		_areaRanges = Box.createVerticalBox();

		rebuildRanges(true);

		_areaRanges.setBorder(D20LF.Brdr.padded(4));

		return _areaRanges;
	}

	/**
	 * Always adds a single line item for index 0, then the Add Increment button; after the first
	 * build it clears the box first and repacks.
	 */
	private void rebuildRanges(boolean initializing) {
		if (!initializing)
			_areaRanges.removeAll();

		_areaRanges.add(new RangeLineItem(0));

		_areaRanges.add(Box.createVerticalStrut(2));
		_areaRanges.add(PanelFactory.newHuggingPanelW(LAF.Button.common(new AddRangeAction())));

		if (!initializing)
			pack();
	}

	@Override
	protected void commit(CreatureAttack attackOriginal) throws UserVisibleException {
		attackOriginal.setRange(_attack.getRange());
	}

	private class RangeLineItem extends JComponent {

		private final int _range;

		private RangeLineItem(int range) {
			_range = range;

			String[] ranges = new String[100];
			
			// Units compare ignoring case. Feet label index a as (a+1)*5, so index 0 is 5' and
			// index 99 is 500'. Meters step by 2 (2m to 200m), and any other unit shows 1 to 100.
			if(Rules.getInstance().getAbstractApp().accessUnits().equalsIgnoreCase("feet"))
			{
				for(int a=0; a < ranges.length; a++)
					ranges[a] = String.valueOf((a+1)*5) + "'";
			}
			else if(Rules.getInstance().getAbstractApp().accessUnits().equalsIgnoreCase("meters"))
			{
				for(int a=0; a < ranges.length; a++)
					ranges[a] = String.valueOf((a+1)*2) + "m";
			}
			else{
				for (int a = 0; a < ranges.length; a++)
					ranges[a] = String.valueOf(a + 1);
			}
			
			// The combo shows the working copy's range and writes each pick back into it, which
			// commit then copies into the original attack.
			JComboBox<String> comboRange = D20LF.Spcl.combo(ranges);
			// The stored range must lie between 0 and 99, since JComboBox rejects a larger index.
			comboRange.setSelectedIndex(_attack.getRange());
			comboRange.addActionListener(ae -> _attack.setRange(comboRange.getSelectedIndex()));

			setLayout(new BorderLayout(2, 0));
			add(comboRange, BorderLayout.WEST);
			add(LAF.Button.miniXInWrapper(new RemoveRangeAction(range)), BorderLayout.EAST);
		}
	}

	private class AddRangeAction extends AbstractAction {
		private AddRangeAction() {
			super("Add Increment");
			putValue(AbstractAction.SHORT_DESCRIPTION, "Creates a range increment");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Redraws the panel, which again holds one line showing the current range.
			rebuildRanges(false);
		}
	}

	private class RemoveRangeAction extends AbstractAction {

		private final int _range;

		private RemoveRangeAction(int range) {
			_range = range;
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			ArrayList<Integer> ranges = new ArrayList<Integer>(List.of(_attack.accessRange()));
			
			// _range is an int, so this removes by position. With one stored value such as 3, the
			// list [3] empties, gets 0, and the range resets to 0.
			ranges.remove(_range);
			
			if(ranges.isEmpty()){
				ranges.add(0);
			}
			
			_attack.setRange(ranges.get(0));
			rebuildRanges(false);
		}
	}
}

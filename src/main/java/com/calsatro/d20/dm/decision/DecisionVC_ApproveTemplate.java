/*
 * Asks the DM whether a named player may place or delete a map template and, on commit, performs
 * that action on the given map. When placing a template that has an id, it first removes the first
 * map template with the same id, so re-placing it replaces the old copy. cleanup drops the DM, map
 * and template references.
 */
package com.calsatro.d20.dm.decision;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.options.MapTemplateCommands_DM;
import com.sengent.jadvanced.panel.PanelFactory;

import javax.swing.JComponent;

public class DecisionVC_ApproveTemplate extends DecisionVC {

	private DM _dm;
	
	private MapTemplate _template;
	
	private DMMapModel _map;
	
	private String _playerName;
	
	private boolean _delete;
	
	/**
	 * @param delete False == place, True == delete
	 */
	public DecisionVC_ApproveTemplate(DM dm, MapTemplate template, DMMapModel map, String playerName, boolean delete) {
		super("Approve Template " + selectActionName(delete));
		_dm = dm;
		_delete = delete;
		_template = template;
		_map = map;
		_playerName = playerName;
	}
	
	/**
	 * Gives the same verb to the title and the body text, e.g. true gives "Approve Template
	 * delete".
	 */
	private static String selectActionName(boolean delete) {
		return delete ? "delete" : "place";
	}

	@Override
	protected JComponent buildContent_Body() {
		JComponent area = PanelFactory.newClearPanel();
		area.add(D20LF.L.labelDecision("Allow Player " + _playerName + " to "+ selectActionName(_delete) + " template?"));
		area.setBorder(D20LF.Brdr.padded(4));
		return area;
	}

	@Override
	public void commit() {
		if(_delete) {
			_dm.getTemplateCommands();
			MapTemplateCommands_DM.deleteTemplate(_dm, _map, _template);
		} else {
			// Only a template with an id is matched; if no map template shares that id, existing
			// is null when passed to remove.
			if(_template.getId() != null) {
				MapTemplate existing = _map.getTemplates().stream().filter(temp -> temp.getId() != null && temp.getId().equals(_template.getId()))
					.findFirst().orElse(null);
				_map.getTemplates().remove(existing);
			}
			// A template without an id is always created as a new one, with nothing removed first.
			MapTemplateCommands_DM.createTemplate(_dm, _map, _template);
		}
	}

	@Override
	public void cleanup() {
		_dm = null;
		_map = null;
		_template = null;
	}
}

/*
 * Modal panel that lists one button per creature-import plugin, above a checkbox and text field
 * for a custom module name. Toggling the checkbox saves its state to the DM preferences at once.
 * Pressing a plugin button checks the custom name, stores it if it changed, records the plugin and
 * closes the window. After the dialog closes, callers read getChosen and peekOverriddenModuleName.
 */
package com.calsatro.d20.dm.console.creature;

import com.ralvavia.plugin.api.ImportCreaturePlugin;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKReadyPanel;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

final class ChoosePluginWRP extends D20OKReadyPanel {

	/**
	 * Stays null unless a plugin button completes its action, so a dialog closed by other means
	 * reports no choice.
	 */
	private ImportCreaturePlugin _chosen;
	
	private final JCheckBox _checkOverrideModule;
	private final JTextField _textOverride;
	
	private final DM _dm;
	
	ChoosePluginWRP(DM dm, List<ImportCreaturePlugin> plugins) {
		_dm = dm;
		
		// Keeps the text field's enabled state in step with the checkbox and persists the checkbox
		// under "overrideCtrModule" on every toggle.
		class OverrideAction extends AbstractAction {
			OverrideAction() {
				super("Custom Module Name");
				putValue(SHORT_DESCRIPTION, "Check this box to set a custom module name for the imported Creatures");
			}
			@Override
			public void actionPerformed(final ActionEvent e) {
				final boolean override = overridden();
				_textOverride.setEnabled(override);
				_textOverride.setEditable(override);
				
				if(override) {
					_textOverride.requestFocus();
				}
				
				_dm.accessPreferences().assignBoolean("overrideCtrModule", override);
				
				_dm.savePreferences();
			}
		}
		_checkOverrideModule = LAF.Check.dialog(new OverrideAction());
		
		final D20PreferencesModel_DM preferences = dm.accessPreferences();
		// The checkbox reopens in the state saved by the last toggle.
		final boolean memory = preferences.accessBoolean("overrideCtrModule");
		_checkOverrideModule.setSelected(memory);
		
		_textOverride = LAF.Text.field(15);
		// The field is prefilled with the last stored name even while disabled, so re-enabling the
		// option restores it.
		_textOverride.setText(preferences.peekOverriddenCtrModule());
		if(!memory) {
			_textOverride.setEditable(false);
			_textOverride.setEnabled(false);
		}
		
		setHovering(true);
		setModal(true);
		
		_chosen = null;
		
		JComponent area = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 2));
		area.setBorder(D20LF.Brdr.padded(4));
		area.add(LAF.Label.dialog("Choose Importer:"));
		
		for(final ImportCreaturePlugin plugin:plugins) {
			area.add(LAF.Button.common(new ChoosePluginAction(plugin)));
		}
		
		// Above ten plugins the list goes into a scroll pane that scrolls only vertically.
		if(plugins.size()>10)
			area = LAF.Area.sPane(area, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		setLayout(new BorderLayout(0, 6));
		add(buildContent_Override(), BorderLayout.NORTH);
		add(area, BorderLayout.CENTER);
	}
	
	private boolean overridden() {
		return _checkOverrideModule.isSelected();
	}
	
	private String override() {
		return _textOverride.getText().trim();
	}
	
	private JComponent buildContent_Override() {
		final JComponent area = LAF.Area.clear();
		area.add(_checkOverrideModule, BorderLayout.NORTH);
		area.add(_textOverride, BorderLayout.SOUTH);
		area.setBorder(D20LF.Brdr.padded(0, 4, 0, 4));
		
		return area;
	}
	
	/**
	 * Button labels are cut to this many characters, and the tooltip keeps the full name; a
	 * 25-character name shows only its first 20.
	 */
	private static final int MAX_NAME_LEN = 20;
	private class ChoosePluginAction extends AbstractAction {
		private final ImportCreaturePlugin _plugin;
		
		private ChoosePluginAction(final ImportCreaturePlugin plugin) {
			super();
			final String name = plugin.getPluginName();
			putValue(SHORT_DESCRIPTION, name);
			
			final String shortName;
			if(name.length() > MAX_NAME_LEN)
				shortName = name.substring(0, MAX_NAME_LEN);
			else
				shortName = name;
			putValue(NAME, shortName);
			_plugin = plugin;
		}
		
		public void actionPerformed(ActionEvent ae) {
			if(overridden()) {
				final String override = override();
				// An override left blank after trimming shows an error and keeps the dialog open
				// with no plugin chosen.
				if(override.isEmpty()) {
					_textOverride.requestFocus();
					D20LF.Dlg.showError(ChoosePluginWRP.this, "Please choose a Custom Module Name or deselect this option");
					return;
				}
				
				final D20PreferencesModel_DM preferences = _dm.accessPreferences();
				// Preferences are written only when the trimmed name differs from the stored one.
				if(!override.equals(preferences.peekOverriddenCtrModule())) {
					preferences.pokeOverriddenCtrModule(override);
					_dm.savePreferences();
				}
			}
			
			_chosen = _plugin;
			disposeWindow();
		}
	}
	
	public ImportCreaturePlugin getChosen() {
		return _chosen;
	}

	/**
	 * @return Null if no override, else the override
	 */
	public String peekOverriddenModuleName() {
		// While the box is checked this returns the trimmed text, which can be empty if the dialog
		// closed without a plugin button.
		return _checkOverrideModule.isSelected()?override():null;
	}

	@Override
	public String getTitle() {
		return "Choose Add-on";
	}

	@Override
	protected JButton buildButtonOK() {
		// The slot for the OK button holds a cancel button, so leaving that way keeps _chosen
		// null.
		return LAF.Button.cancel();
	}
	
}

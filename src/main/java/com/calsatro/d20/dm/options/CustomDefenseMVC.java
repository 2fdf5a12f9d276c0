/*
 * Holds the Custom Defense preference, an enabled flag and three user-named defense labels, and
 * builds the panel that edits it. Only one instance is kept per preferences model, stored under
 * the class name; access creates and stores it on first use. The text fields write each edit
 * straight into the name fields and notify change listeners. When the feature is on, accessNames
 * merges any names from the rules field "Rules.AC.CUSTOM_AC" ahead of the three custom names. The
 * Swing widgets are transient, so Java serialization skips them while the flag and names are kept.
 */
package com.calsatro.d20.dm.options;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.calsatro.d20.common.options.D20PreferencesModel;
import com.sengent.jadvanced.event.ContentChangedAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.commons.lang.ArrayUtils;

public class CustomDefenseMVC extends D20AbstractMVC {
	public static final String PREF_KEY = CustomDefenseMVC.class.getName();

	/**
	 * Lazily creates the shared instance. Later calls with the same preferences model return the
	 * stored object, so edits made through it persist there.
	 */
	public static CustomDefenseMVC access(AbstractApp app) {
		D20PreferencesModel prefs = app.accessPreferences();
		CustomDefenseMVC mvc = (CustomDefenseMVC) prefs.accessObject(PREF_KEY);
		if (null == mvc) {
			mvc = new CustomDefenseMVC();
			prefs.assignObject(PREF_KEY, mvc);
		}
		return mvc;
	}

	private boolean _enabled = false;
	private String _custom1 = "Custom1";
	private String _custom2 = "Custom2";
	private String _custom3 = "Custom3";

	/**
	 * These exist only after buildContent_Initial has run; configureTexts, and with it the toggle
	 * action, must not run before then.
	 */
	private transient JLabel _fromRules;
	private transient JTextField _text1;
	private transient JTextField _text2;
	private transient JTextField _text3;

	private String[] _labelFromRules = new String[] {};

	/**
	 * Returns null while disabled. When enabled, rules names come first: a rules list of two
	 * entries gives five names (those two, then custom 1 to 3), and an empty or unreadable list
	 * gives just the three custom names.
	 */
	public String[] accessNames() {
		if (_enabled) {

			ArrayList cac = new ArrayList();
			try {
				cac = (ArrayList) Rules.getInstance().getFieldValue(
						"Rules.AC.CUSTOM_AC");
				_labelFromRules = (String[]) cac.toArray(new String[cac.size()]);
			} catch (Exception e) {
				_labelFromRules = new String[] {};
			}

			if (_labelFromRules.length > 0) {
				return (String[]) ArrayUtils.addAll(_labelFromRules, new String[]{_custom1, _custom2, _custom3});
			}
			return new String[] { _custom1, _custom2, _custom3 };
		} else
			return null;
	}

	private void configureTexts() {
		_text1.setEditable(_enabled);
		_text2.setEditable(_enabled);
		_text3.setEditable(_enabled);
		_text1.setEnabled(_enabled);
		_text2.setEnabled(_enabled);
		_text3.setEnabled(_enabled);
	}

	protected JComponent buildContent_Initial() {
		JCheckBox comboEnable = D20LF.Bttn.check(new ToggleEnabledAction());
		// The check box starts selected only when the stored flag is on; it starts cleared by
		// default.
		if (_enabled)
			comboEnable.setSelected(true);

		ArrayList cac = new ArrayList();

		try {
			cac = (ArrayList) Rules.getInstance().getFieldValue(
					"Rules.AC.CUSTOM_AC");
			_labelFromRules = (String[]) cac.toArray(new String[cac.size()]);
		} catch (Exception e) {
		}
		if (cac.size() > 0) {
			// Joins the rules names with ", ", so entries X and Y show as "X, Y".
			StringBuffer label = new StringBuffer();
			for (int s = 0; s < cac.size(); s++) {
				if (s > 0) {
					label.append(", ");
				}
				label.append(cac.get(s));
			}
			// The label is only created when the rules list is non-empty; otherwise _fromRules
			// keeps its earlier value, which may be null.
			_fromRules = D20LF.T.labelCommon(label.toString(), 14);
		}
		_text1 = D20LF.T.field(_custom1, 14);
		_text2 = D20LF.T.field(_custom2, 14);
		_text3 = D20LF.T.field(_custom3, 14);
		// Each writer registers itself on its field's document in its constructor, so no reference
		// needs to be kept.
		new CustomWriter(_text1) {
			protected void write() {
				_custom1 = _text1.getText().trim();
			}
		};
		new CustomWriter(_text2) {
			protected void write() {
				_custom2 = _text2.getText().trim();
			}
		};
		new CustomWriter(_text3) {
			protected void write() {
				_custom3 = _text3.getText().trim();
			}
		};
		// Editability is taken from the current flag, so the fields start locked while the feature
		// is disabled.
		configureTexts();

		String[] boom;
		JComponent[] content;
		// When there is a rules label, it gets an extra first row titled with the rules system
		// name.
		if (null != _fromRules && !_fromRules.getText().isEmpty()) {
			boom = new String[] { Rules.getInstance().getSYSTEM(), "Custom 1",
					"Custom 2", "Custom 3" };
			content = new JComponent[] { _fromRules, _text1, _text2, _text3 };
		} else {
			boom = new String[] { "Custom 1", "Custom 2", "Custom 3" };
			content = new JComponent[] { _text1, _text2, _text3 };
		}
		JComponent areaSettings = D20LF.Pnl.labeled(boom, content);
		areaSettings.setBorder(BorderFactory.createEmptyBorder(0, 16, 0, 0));

		JComponent area = PanelFactory.newClearPanel();
		area.add(comboEnable, BorderLayout.NORTH);
		area.add(areaSettings, BorderLayout.CENTER);
		return area;
	}

	/**
	 * Bridges a text field's document events to one field write. The write runs before listeners
	 * are notified, so they already see the new value.
	 */
	private abstract class CustomWriter extends ContentChangedAdapter {
		private CustomWriter(JTextField text) {
			text.getDocument().addDocumentListener(this);
		}

		protected abstract void write();

		protected final void recognizeChange() {
			write();
			notifyChangeListeners();
		}
	}

	private class ToggleEnabledAction extends AbstractAction {
		private ToggleEnabledAction() {
			super("Custom Defense");
		}

		public void actionPerformed(ActionEvent ae) {
			// Flips the stored flag instead of reading the check box, then re-locks or unlocks the
			// fields to match.
			_enabled = !_enabled;
			configureTexts();
			notifyChangeListeners();
		}
	}

	public boolean isEnabled() {
		return _enabled;
	}

	public String getCustom3() {
		return _custom3;
	}

	public String getCustom2() {
		return _custom2;
	}

	public String getCustom1() {
		return _custom1;
	}

	/**
	 * The setters only change the stored values; fields that are already built are not updated.
	 */
	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	public void setCustom3(String custom3) {
		_custom3 = custom3;
	}

	public void setCustom2(String custom2) {
		_custom2 = custom2;
	}

	public void setCustom1(String custom1) {
		_custom1 = custom1;
	}
}

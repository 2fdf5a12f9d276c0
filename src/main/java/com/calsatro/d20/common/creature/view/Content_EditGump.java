/*
 * Popup whose title is built as "Edit <type> [<label>]" from the constructor arguments. The
 * constructor stores the label, the value text and the id, and sets "+" as the starting modifier
 * sign. It also records how many abilities the template has.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.lf.D20PopupGump;
import com.calsatro.d20.common.lf.TextFieldPanel;
import com.sengent.common.control.exception.UserVisibleException;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class Content_EditGump extends D20PopupGump {

    private TextFieldPanel _panel;
    private String _label;
    private String _retv;
    private String _modv;
    private JComboBox _combo;
    private int _id;
    private int _lastAbilityIndex;

    private byte _stat;
    private byte _base;
    private byte _mod;
    
	private CreatureTemplate _template;

    public Content_EditGump(CreatureTemplate template, int id, String type, String label, String retv) {
        super("Edit " + type + " [" + label + "] ");
        _label = label;
        _retv = retv;
        _id = id;
        _modv = "+";
        // This is the length of the abilities array, so six abilities give 6. A null array would
        // throw here.
        _lastAbilityIndex = template.getAbilities().length;
    }

    protected JComponent buildContent() {
        return null;
    }

	protected void commit() throws UserVisibleException {
		
	}

}

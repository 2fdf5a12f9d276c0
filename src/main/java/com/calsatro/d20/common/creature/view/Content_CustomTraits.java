/*
 * Shows and edits a creature's Stamina Points and Resolve Points as two current/maximum pairs,
 * each wrapped in a RatioTextField. refresh fills the four fields from the first pool of the
 * template's "Stamina Points" and "Resolve Points" traits. When a trait is absent or has no pools,
 * refresh uses 0 current and 1 maximum. commit writes the parsed field values back into those same
 * first pools and leaves a trait without a pool unchanged. The getters turn field text into
 * shorts, and verify checks only the stamina maximum.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.calsatro.d20.common.lf.RatioTextField;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Content_CustomTraits extends AbstractCreatureContent {
    private static final long serialVersionUID = -2222649265263452947L;
    /**
     * These hold the current and maximum values of the two traits; refresh fills them and commit
     * reads them back through the getters.
     */
    private final JTextField _textSPC, _textSPM, _textRPC, _textRPM;
    private final RatioTextField _ratioSPField;
    private final RatioTextField _ratioRPField;
    
    public Content_CustomTraits(AbstractCreatureInPlay template, boolean editable) {
        super(template, editable);

        final int ff = 16;
        _textSPC = D20LF.T.fieldAnyInt("0", ff);
        _textSPC.setColumns(3);
        _textSPC.setHorizontalAlignment(SwingConstants.CENTER);

        _textSPM = D20LF.T.fieldAnyInt("0", ff);
        _textSPM.setColumns(3);
        _textSPM.setHorizontalAlignment(SwingConstants.CENTER);
        
        _textRPC = D20LF.T.fieldAnyInt("0", ff);
        _textRPC.setColumns(3);
        _textRPC.setHorizontalAlignment(SwingConstants.CENTER);

        _textRPM = D20LF.T.fieldAnyInt("0", ff);
        _textRPM.setColumns(3);
        _textRPM.setHorizontalAlignment(SwingConstants.CENTER);
                
        // These values are overwritten by refresh on the next step. Each pair becomes either the
        // template's pool values or the same 0/1 defaults.
        _textSPC.setText("0");
        _textSPM.setText("1");
        _textRPC.setText("0");
        _textRPM.setText("1");
        
        // refresh is called before the RatioTextFields are created, so each pair already holds the
        // template's values when it is wrapped.
        refresh();

        Box areaSPEdits = Box.createHorizontalBox();
        _ratioSPField = new RatioTextField( _textSPC, _textSPM );

        areaSPEdits.add(D20PanelFactory.labeledAbove(_ratioSPField, "Stamina Points"), BorderLayout.CENTER);

        Box areaRPEdits = Box.createHorizontalBox();
        _ratioRPField = new RatioTextField(_textRPC, _textRPM);

        areaRPEdits.add(D20PanelFactory.labeledAbove(_ratioRPField, "Resolve Points"), BorderLayout.CENTER);

        // A read-only view still builds the same fields but blocks typing; refresh can still
        // change their text.
        if (!editable) {
            _textSPC.setEditable(false);
            _textSPM.setEditable(false);
            _textRPC.setEditable(false);
            _textRPM.setEditable(false);
        }

        // Both labeled pairs are combined into one panel, and add with no constraint places it in
        // the BorderLayout center.
        JPanel p = PanelFactory.newClearPairPanel(areaSPEdits, areaRPEdits);
        setLayout(new BorderLayout());
        add(p);
    }

    /**
     * Refills the first Stamina Points pool, so remaining charges become its total (3 of 10
     * becomes 10 of 10), then shows the new values. Unlike refresh, it looks the trait up without
     * a null check, so it requires the template to have that trait.
     */
    private class refreshSP extends AbstractAction {
        public void actionPerformed(ActionEvent ae) {

            CreatureTemplate ctr = accessCreature().getTemplate();

            if (ctr.getTraitByName("Stamina Points").getPools().size() > 0) {
                ctr.getTraitByName("Stamina Points").getPools().get(0).setRemainingCharges(ctr.getTraitByName("Stamina Points").getPools().get(0).getTotalCharges());
            }

            refresh();

        }
    }

    /**
     * Parses the field as a short. An empty field yields 1, and non-numeric or out-of-range text
     * makes Short.parseShort throw NumberFormatException.
     */
    public short getSPCurrent() {
        String txt = _textSPC.getText();
        if (txt.length() == 0)
            return 1;

        return Short.parseShort(txt);
    }

    /**
     * Uses the same parsing rule as getSPCurrent, applied to the stamina maximum field.
     */
    public short getSPMaximum() {
        String txt = _textSPM.getText();
        if (txt.length() == 0)
            return 1;

        return Short.parseShort(txt);
    }

    /**
     * Uses the same parsing rule, applied to the resolve current field.
     */
    public short getRPCurrent() {
        String txt = _textRPC.getText();
        if (txt.length() == 0)
            return 1;

        return Short.parseShort(txt);
    }

    /**
     * Uses the same parsing rule, applied to the resolve maximum field.
     */
    public short getRPMaximum() {
        String txt = _textRPM.getText();
        if (txt.length() == 0)
            return 1;

        return Short.parseShort(txt);
    }

    /**
     * Only the stamina maximum is checked. An empty field reads as 1 and passes, while 0 or a
     * negative number is rejected; the resolve values and the current stamina are not checked.
     */
    public void verify() throws VerificationException {
        int max = getSPMaximum();
        if (max < 1)
            throw new VerificationException("Creature must have at least 1 maximum HP");
    }

    /**
     * Each pair keeps the 0/1 defaults unless the named trait exists and has at least one pool. In
     * that case the first pool's remaining and total charges are shown, for example 7 and 12.
     */
    public void refresh() {
        CreatureTemplate template = accessCreature().getTemplate();

        int spc = 0;
        int spm = 1;
        int rpc = 0;
        int rpm = 1;

        if (template.getTraitByName("Stamina Points") != null && template.getTraitByName("Stamina Points").getPools().size() > 0) {
            spc = template.getTraitByName("Stamina Points").getPools().get(0).getRemainingCharges();
            spm = template.getTraitByName("Stamina Points").getPools().get(0).getTotalCharges();
        }

        //SP
        _textSPC.setText(Integer.toString(spc));
        _textSPM.setText(Integer.toString(spm));

        // Resolve Points is handled independently, so one trait can show real values while the
        // other shows defaults.
        if (template.getTraitByName("Resolve Points") != null && template.getTraitByName("Resolve Points").getPools().size() > 0) {
            rpc = template.getTraitByName("Resolve Points").getPools().get(0).getRemainingCharges();
            rpm = template.getTraitByName("Resolve Points").getPools().get(0).getTotalCharges();
        }
        //RP
        _textRPC.setText(Integer.toString(rpc));
        _textRPM.setText(Integer.toString(rpm));
    }

    /**
     * Values go into the creature returned by accessCreature. For each trait, remaining charges
     * are set before total charges. A trait that is missing or has no pool keeps its values, and
     * the typed numbers are dropped.
     */
    public void commit(AbstractCreatureInPlay template) {

        //SP
        CreatureTemplate ctr = accessCreature().getTemplate();

        if (ctr.getTraitByName("Stamina Points") != null && ctr.getTraitByName("Stamina Points").getPools().size() > 0) {
            ctr.getTraitByName("Stamina Points").getPools().get(0).setRemainingCharges((int) getSPCurrent());
            ctr.getTraitByName("Stamina Points").getPools().get(0).setTotalCharges((int) getSPMaximum());
        }

        //RP
        if (ctr.getTraitByName("Resolve Points") != null && ctr.getTraitByName("Resolve Points").getPools().size() > 0) {
            ctr.getTraitByName("Resolve Points").getPools().get(0).setRemainingCharges((int) getRPCurrent());
            ctr.getTraitByName("Resolve Points").getPools().get(0).setTotalCharges((int) getRPMaximum());
        }
    }
}

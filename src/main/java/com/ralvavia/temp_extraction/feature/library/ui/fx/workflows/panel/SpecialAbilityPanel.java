/*
 * Edits a copy of a special ability inside a Swing decision panel that can sit in a JavaFX scene,
 * and writes the result into the given SpecialAbilitiesData when OK is pressed. The constructor
 * prepares the working ability, buildContent assembles an EditSpecialAbilityViewFX fed by the
 * inner SpecialAbilityViewer provider, and that provider reads and changes the same _ability field
 * the panel later commits. The outer _area holds one body at a time: the default editor, or a
 * replacement swapped in by substituteBody and swapped back by restoreBody.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.plugin.feature.model.usage.SpecialAbilitiesData;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SpecialAbilitiesSettings;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.console.creature.DecisionSubBody_EditEffect;
import com.calsatro.d20.common.console.creature.EditEffectProvider;
import com.calsatro.d20.common.console.creature.EditSpecialAbilityViewFX;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.decision.DiveInContext;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.game.spell.SpellEffectTemplate;
import com.calsatro.d20.common.lf.BodyReplacer;
import com.calsatro.d20.common.lf.CanReplaceBody;
import com.sengent.common.control.exception.SilentException;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javafx.embed.swing.SwingNode;
import javafx.scene.layout.Pane;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

public class SpecialAbilityPanel extends DiveInContext implements CanReplaceBody {

    private AbstractApp abstractApp;

    /**
     * Target that commit writes the final ability and settings into; the panel does not write to
     * it before OK.
     */
    private SpecialAbilitiesData currentData;
    /**
     * Working ability shared with the inner providers; when the data has one, this is a
     * serialization clone, so edits that are never committed leave the data's ability untouched.
     */
    private SpecialAbility _ability;
    private SpecialAbilitiesSettings _settings;

    private EditSpecialAbilityViewFX _miniView;

    /**
     * _area is the container whose single child gets swapped; _areaDefault keeps the default
     * editor body so restoreBody can put it back after a substitution.
     */
    private JComponent _area, _areaDefault;

    private SwingNode editor;

    public SpecialAbilityPanel(AbstractApp abstractApp, SpecialAbilitiesData effectData){
        this.abstractApp = abstractApp;
        // Without an existing ability, a fresh ability and fresh settings are used; with one, only
        // the ability goes through the serialization clone and the settings are taken from the
        // data as returned.
        if(effectData.getSpecialAbilities() != null){
            this._ability = ObjectLibrary.deepCloneUsingSerialization(effectData.getSpecialAbilities());
            this._settings = effectData.getSpecialAbilitiesSettings();
        }else{
            this._ability = new SpecialAbility();
            this._settings = new SpecialAbilitiesSettings();
        }
        this.currentData = effectData;
    }

    /**
     * Wraps the Swing content in a SwingNode for use in JavaFX; each call builds a new editor view
     * and a new node.
     */
    public SwingNode buildNode(){

        this._area = buildContent();

        editor = new SwingNode();

        editor.setContent(_area);

        return editor;
    }

    public SpecialAbility getSpecialAbility(){
        return this._ability;
    }

    @Override
    protected JComponent buildContent() {
        // The editor gets a listener that ignores its events, the viewer as its effect provider
        // and this panel as its CanReplaceBody target.
        NullHammer hammer = new NullHammer();
        SpecialAbilityViewer abilityViewer = new SpecialAbilityViewer(abstractApp);
        _miniView = new EditSpecialAbilityViewFX(abstractApp.accessGameBlockerView(), _ability, abilityViewer, hammer, this, true);
        _miniView.setBorder(new EmptyBorder(10,10,10,10));
        _areaDefault = PanelFactory.newClearPanel();
        _areaDefault.add(PanelFactory.newHuggingPanelN(_miniView),BorderLayout.CENTER);
        _areaDefault.add(buildConsole(),BorderLayout.SOUTH);
        _areaDefault.setBorder(BorderFactory.createLoweredBevelBorder());
        assignFocusMonger(_miniView.declareInitialFocus());

        // The default body is nested inside _area rather than returned directly, which gives
        // substituteBody and restoreBody one container to empty and refill.
        this._area = PanelFactory.newClearPanel();
        this._area.add(this._areaDefault);

        return this._area;
    }

    /**
     * Shows the replacement's content in place of the current body; validate and repaint make
     * Swing lay out and redraw the changed container. The replacement must be a
     * DecisionSubBody_EditEffect, since it is cast to that type for demand after the swap.
     */
    public void substituteBody(BodyReplacer bodyReplacement) {
        this._area.removeAll();
        this._area.add(bodyReplacement.provideContent());
        this._area.validate();
        this._area.repaint();
        ((DecisionSubBody_EditEffect)bodyReplacement).demand();
    }

    public void restoreBody() {
        this._area.removeAll();
        this._area.add(_areaDefault);
        this._area.validate();
        this._area.repaint();
    }

    /**
     * Order matters: the editor view first pushes its state into the ability, then the ability and
     * settings are stored in the data; a user cancellation during the first step becomes a
     * SilentException and skips the store.
     */
    @Override
    protected void recognizePressedOK() throws UserVisibleException{
        try{
            this._miniView.commit();
            this.commit(this._ability, this._settings);
        }catch(UserCancelledException uce){
            throw new SilentException("canceled",uce);
        }
    }

    @Override
    protected void recognizePressedCancel() throws UserVisibleException{

    }

    protected void commit(SpecialAbility ability, SpecialAbilitiesSettings settings){
        this.currentData.setSpecialAbilities(ability);
        this.currentData.setSpecialAbilitiesSettings(settings);
    }

    /**
     * Listener handed to the editor view that ignores every action event.
     */
    class NullHammer implements ActionListener {
        public void actionPerformed(ActionEvent e) {
        }
    }

    /**
     * Effect provider for the editor view that works directly on the panel's current _ability, so
     * each change it makes is what recognizePressedOK later commits.
     */
    class SpecialAbilityViewer extends Pane implements EditEffectProvider {

        private AbstractApp abstractApp;

        public SpecialAbilityViewer(AbstractApp abstractApp){
            this.abstractApp = abstractApp;
        }

        /**
         * Replaces the outer panel's _ability, so later provider calls and the OK commit use the
         * new object.
         */
        public void setSpecialAbility(SpecialAbility specialAbility){
            SpecialAbilityPanel.this._ability = specialAbility;
        }

        @Override
        public AbstractApp accessApp() {
            return abstractApp;
        }

        /**
         * Returns a serialization copy, unlike accessEffectModifiers, which hands out the live
         * modifiers the editor can change in place.
         */
        @Override
        public EffectModifiers copyEffectModifiers() {
            return ObjectLibrary.deepCloneUsingSerialization(_ability.getEffect().getEffectModifiers());
        }

        @Override
        public EffectModifiers accessEffectModifiers() {
            return _ability.getEffect().getEffectModifiers();
        }

        @Override
        public void assignEffectModifiers(EffectModifiers modifiers) {
            _ability.getEffect().setEffectModifiers(modifiers);
        }

        @Override
        public SpellEffectTemplate accessEffect() {
            return _ability.getEffect();
        }

        /**
         * Swaps the effect for a fresh default template, dropping its current modifiers along with
         * it.
         */
        @Override
        public void resetEffect() {
            _ability.setEffect(SpellEffectTemplate.buildDefault());
        }

        @Override
        public DecisionVC provideDecision() {
            return null;
        }

        @Override
        public JComponent provideContent() {
            return null;
        }
    }

    /**
     * Second provider over the same _ability with the same modifier and effect handling as
     * SpecialAbilityViewer, but its provideContent and demand throw UnsupportedOperationException.
     */
    class ContextProvider implements EditEffectProvider {

        public AbstractApp accessApp() {
            return abstractApp;
        }

        public JComponent provideContent() {
            throw new UnsupportedOperationException("whoops");
        }

        public void demand() {
            throw new UnsupportedOperationException("whoops");
        }

        public EffectModifiers copyEffectModifiers() {
            return ObjectLibrary.deepCloneUsingSerialization(_ability.getEffect().getEffectModifiers());
        }

        public EffectModifiers accessEffectModifiers() {
            return _ability.getEffect().getEffectModifiers();
        }

        public void assignEffectModifiers(EffectModifiers modifiers) {
            _ability.getEffect().setEffectModifiers(modifiers);
        }

        public SpellEffectTemplate accessEffect() {
            return _ability.getEffect();
        }

        public void resetEffect() {
            _ability.setEffect(SpellEffectTemplate.buildDefault());
        }

        @Override
        public DecisionVC provideDecision() {
            return null;
        }
    }


}

/*
 * Runs the dialog for adding a special ability to a creature or editing one it already has. The
 * static factories build a private subclass, either CreateMode or EditMode, and call init on it.
 * init has to run before the body is built, because buildContent_Body reads _app, _ctrUIN,
 * _ability and _errorMsg. The body wraps an EditSpecialAbilityView in a blocker. On commit the
 * view first writes its fields into _ability, and then the subclass hands _ability to the app as
 * an add or a modify. The dialog also acts as the view's EditEffectProvider, exposing the
 * ability's effect and its modifiers.
 */
package com.calsatro.d20.common.console.creature;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.calsatro.d20.common.decision.ActorBannerView;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.game.spell.SpellEffectTemplate;
import com.calsatro.d20.laf.BlockerView;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;

import javax.swing.JComponent;

public abstract class DecisionVC_EditSpecialAbility extends DecisionVC implements EditEffectProvider {
    protected AbstractApp _app;
    private BlockerView _blockable;
    protected long _ctrUIN;

    /**
     * Name captured in init before any edits, so EditMode can tell the app which ability to modify
     * even after the user renames it.
     */
    protected String _originalName;

    protected SpecialAbility _ability;
    private EditSpecialAbilityView _view;
    private String _errorMsg;

    /**
     * Private, so only the nested modes can extend it; the title becomes "Add Special Ability" or
     * "Edit Special Ability".
     */
    private DecisionVC_EditSpecialAbility(String name) {
        super(name + " Special Ability");
    }

    /**
     * Reads the name from ability at once, so ability must be non-null.
     */
    protected void init(AbstractApp app, long crtUIN, SpecialAbility ability, String errorMsg) {
        _app = app;
        _ctrUIN = crtUIN;
        _ability = ability;
        _originalName = _ability.getName();
        _errorMsg    = errorMsg;
    }

    @Override
	protected JComponent buildContent_Body() {
        JComponent area = PanelFactory.newClearPanel();
        // The blocker wraps the area and is what gets returned, so a message from showError covers
        // the whole body.
        _blockable = D20LF.Spcl.blocker(area);
        // This dialog is passed both as the effect provider and as the body replacer, with the
        // narrow layout.
        _view = new EditSpecialAbilityView(_blockable, _ability, this, useAsActionListener(), this, false);
        area.add(buildContent_North(), BorderLayout.NORTH);
        area.add(_view, BorderLayout.CENTER);
        area.setBorder(D20LF.Brdr.padded(2));
        // Borrows the use dialog's 300x200 size so both dialogs open at the same size.
        area.setPreferredSize(DecisionVC_UseSpecialAbility.defineSize());
        // A null message shows nothing.
        _view.showError(_errorMsg);
        return _blockable;
    }

    private static class CreateMode extends DecisionVC_EditSpecialAbility {
        private CreateMode() {
            super("Add");
        }

        @Override
        protected void commitSpecialAbility() throws UserVisibleException {
            _app.addSpecialAbility(_ctrUIN, _ability);
        }
    }

    private static class EditMode extends DecisionVC_EditSpecialAbility {
        private EditMode() {
            super("Edit");
        }

        @Override
        protected void commitSpecialAbility() throws UserVisibleException {
            _app.modifySpecialAbility(_ctrUIN, _originalName, _ability);
        }
    }

    public static DecisionVC_EditSpecialAbility add(AbstractApp app, long ctrUIN) {
        // Starts from a blank SpecialAbility with no error message.
        return add(app, ctrUIN, new SpecialAbility(), null);
    }

    public static DecisionVC_EditSpecialAbility add(AbstractApp app, long ctrUIN, SpecialAbility ability, String errorMsg) {
        // Add mode edits the caller's object directly; no clone is made.
        CreateMode vc = new CreateMode();
        vc.init(app, ctrUIN, ability, errorMsg);
        return vc;
    }

    public static DecisionVC_EditSpecialAbility edit(AbstractApp app, long crtUIN, SpecialAbility ability) {
        return edit(app, crtUIN, ability, null);
    }

    public static DecisionVC_EditSpecialAbility edit(AbstractApp app, long crtUIN, SpecialAbility ability, String errorMsg) {
        EditMode vc = new EditMode();
        // Edits a deep clone, so the caller's ability is left untouched unless the commit sends
        // the clone to the app.
        vc.init(app, crtUIN, ObjectLibrary.deepCloneUsingSerialization(ability), errorMsg);
        return vc;
    }

    private JComponent buildContent_North() {
        return new ActorBannerView(_app, _ctrUIN);
    }

    @Override
    protected JComponent declareInitialFocus() {
        return _view.declareInitialFocus();
    }

    @Override
    public void commit() throws UserVisibleException, UserCancelledException {
        // The view must commit first so that the typed name, uses and mode are in _ability before
        // it goes to the app.
        _view.commit();
        commitSpecialAbility();
    }

    protected abstract void commitSpecialAbility() throws UserVisibleException;

    @Override
    public void cleanup() {
    }

    @Override
    public AbstractApp accessApp() {
        return _app;
    }

    @Override
    public EffectModifiers copyEffectModifiers() {
        // A deep clone, unlike accessEffectModifiers, which returns the live object.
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

    @Override
    public void resetEffect() {
        // Replaces the whole effect with the default template, not just its modifiers.
        _ability.setEffect(SpellEffectTemplate.buildDefault());
    }

}

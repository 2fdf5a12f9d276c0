/*
 * Runs the dialog for using a creature's special ability or casting a spell, built around a
 * SpecialAbilityInProgress that carries the actor, the name, the action word, the effect, the
 * targets and the saves. buildSpecialAbility and buildSpellCast create a new in-progress record
 * from an ability. The public constructor reviews a record that already exists. The body shows the
 * actor banner, an editable display name, and collapsed effect and target sub-bodies. These
 * sub-bodies reach back into the record through the EditEffectProvider methods and through
 * assignTargets and accessTargets. commit checks the name and passes the record to the app's
 * useSpecialAbility.
 */
package com.calsatro.d20.common.console.creature;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.calsatro.d20.common.creature.SpecialAbilityInProgress;
import com.calsatro.d20.common.decision.ActorBannerView;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.common.game.spell.SpellEffectTemplate;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class DecisionVC_UseSpecialAbility extends DecisionVC implements EditEffectProvider {
    private final AbstractApp _app;
    private final SpecialAbilityInProgress _inProgress;
    private final String _actionWord;

    private JTextField _textName;
    private DecisionSubBody_EditEffect _subBodyEditEffect;
    private DecisionSubBody_SelectTargets _subBodySelectTargets;

    private DecisionVC_UseSpecialAbility(AbstractApp app, long ctrUIN, SpecialAbility ability, String title, String actionWord) {
        super(title);
        _app = app;
        _actionWord = actionWord;
        // The record takes the ability's name, the action word, the effect and the app's current
        // role.
        _inProgress = new SpecialAbilityInProgress(ctrUIN, ability.getName(), actionWord, ability.getEffect(), _app.accessRole());
    }

    public DecisionVC_UseSpecialAbility(AbstractApp app, SpecialAbilityInProgress inProgress) {
        // Review mode titles the dialog after the record's owner and reuses the record's own
        // action word.
        super("Review " + inProgress.getOwner() + " Effect");
        _app = app;
        _actionWord = inProgress.getActionWord();
        _inProgress = inProgress;
    }

    public static DecisionVC_UseSpecialAbility buildSpecialAbility(AbstractApp app, long ctrUIN, SpecialAbility ability) {
        return new DecisionVC_UseSpecialAbility(app, ctrUIN, ability, "Use Special Ability", "uses");
    }

    public static DecisionVC_UseSpecialAbility buildSpellCast(AbstractApp app, SpellBeingCast spell) {
        // The caster's UIN is looked up through the game, and the spell is wrapped in a
        // SpecialAbility so that it goes through the same path as an ability.
        DecisionVC_UseSpecialAbility vc = new DecisionVC_UseSpecialAbility(app, spell.accessCaster(app.accessGame()).getUIN(), new SpecialAbility(spell), "Cast Spell", "casts");
        // The record also keeps the spell itself, so the app can tell a cast from an ability use.
        vc._inProgress.setSpellBeingCast(spell);
        return vc;
    }

    protected final SpecialAbilityInProgress getInProgress() {
        return _inProgress;
    }

    @Override
    protected JComponent buildContent_Body() {
        JComponent areaNorth = PanelFactory.newClearPanel(new BorderLayout(0, 2));
        areaNorth.add(new ActorBannerView(_app, _inProgress.getActorUIN()), BorderLayout.NORTH);

        // The first row is labelled with the action word, for example "uses" or "casts".
        String[] headers = new String[]{_actionWord, "Effect", "Target"};
        JComponent[] wests = new JComponent[headers.length];
        for (int i = 0; i < headers.length; i++) {
            wests[i] = D20LF.L.labelCommon(headers[i]);
            // A fixed 75-pixel width keeps the label column aligned.
            PanelFactory.fixWidth(wests[i], 75);
        }

		_subBodyEditEffect = new DecisionSubBody_EditEffect(this, this, false);
		_subBodySelectTargets = new DecisionSubBody_SelectTargets(this);

        _textName = D20LF.T.field(_inProgress.getDisplayName(), 18);
        // Puts the caret at the start so that the beginning of a long name is visible in the
        // 18-column field.
        _textName.setCaretPosition(0);

		JComponent[] contents = {_textName, _subBodyEditEffect.buildCollapsedView(), _subBodySelectTargets.buildCollapsedView()};

        // build the content panel
        JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 6));
        area.setBorder(D20LF.Brdr.padded(2));
        area.add(areaNorth, BorderLayout.NORTH);
        area.add(D20LF.Pnl.labeled(wests, contents), BorderLayout.CENTER);

		area.setPreferredSize(defineSize());
        return area;
    }

    /**
     * Also used by the edit dialog, so both share this size.
     */
    public static final Dimension defineSize() {
        return new Dimension(300, 200);
    }

    @Override
    public void initialize() {
    }

    @Override
    protected void recognizeTitlePressed() {
    }

    @Override
    public void commit() throws UserVisibleException, UserCancelledException {
        // The name is trimmed, so input made only of spaces counts as empty.
        String name = _textName.getText().trim();
        if (name.length() < 1) {
            // Puts focus back on the field before the exception message is shown.
            _textName.requestFocus();
            throw new UserVisibleException("Please enter a name");
        }

        // Only a non-empty name reaches the record before it is sent.
        _inProgress.setDisplayName(name);

		_app.useSpecialAbility(_inProgress);
    }

    public SpecialAbilityInProgress accessInProgress() {
        return _inProgress;
    }

    public void recognizeDoubleClick() {
        doClick_Commit();
    }

    @Override
    public void cleanup() {

    }

    @Override
    public AbstractApp accessApp() {
        return _app;
    }

    @Override
    public EffectModifiers copyEffectModifiers() {
        return ObjectLibrary.deepCloneUsingSerialization(_inProgress.getEffect().getEffectModifiers());
    }

    @Override
    public EffectModifiers accessEffectModifiers() {
        return _inProgress.getEffect().getEffectModifiers();
    }

    @Override
    public void assignEffectModifiers(EffectModifiers modifiers) {
        _inProgress.getEffect().setEffectModifiers(modifiers);
    }

    @Override
    public SpellEffectTemplate accessEffect() {
        return _inProgress.getEffect();
    }

    /**
     * Records the save result both in the record and in its effect, so each holds the same value
     * for that UIN.
     */
    public void assignSave(long UIN, int result) {
        _inProgress.assignSave(UIN, result);
        _inProgress.getEffect().assignSave(UIN, result);
    }

    @Override
    public void resetEffect() {
        _inProgress.setEffect(SpellEffectTemplate.buildDefault());
    }

    public void assignTargets(List targets) {
        _inProgress.assignTargets(targets);
    }

    /**
     * Returns an empty array rather than null when there are no targets, so callers can always
     * iterate.
     */
    public AbstractCreatureInPlay[] accessTargets() {
        if(_inProgress.hasTargets())
            return _inProgress.accessTargets(_app);
        else
            return new AbstractCreatureInPlay[0];
    }

    @Override
    public JComponent provideContent() {
        return null;
    }
}

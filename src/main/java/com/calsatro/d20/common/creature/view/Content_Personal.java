/*
 * Edits a creature's special abilities through a list view whose controller deletes, uses or opens
 * an edit of an ability, plus an Add button in the console. Adding or editing dives into a context
 * that shows an ability editor, and on OK the edited ability is written into the creature
 * template. When the list view is updated again, refresh rebuilds it from the template and the
 * editing flag is cleared. While that flag is set, verifyAbleToCommit refuses to commit the
 * creature; commit copies the list view's abilities into the template.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.creature.DecisionSubBody_EditEffect;
import com.calsatro.d20.common.console.creature.DecisionVC_UseSpecialAbility;
import com.calsatro.d20.common.console.creature.EditEffectProvider;
import com.calsatro.d20.common.console.creature.EditSpecialAbilityView;
import com.calsatro.d20.common.console.creature.SpecialAbilitiesView;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.decision.DiveInContext;
import com.calsatro.d20.common.decision.DivingContextPanelMVC;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.game.spell.SpellEffectTemplate;
import com.calsatro.d20.common.lf.BodyReplacer;
import com.calsatro.d20.common.lf.CanReplaceBody;
import com.calsatro.d20.laf.BlockerView;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.SilentException;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class Content_Personal extends AbstractCreatureContent {
    private static final long serialVersionUID = -849308501841898516L;
    private final AbstractApp _app;
    private final BlockerView _blockable;
    private final ContextView _area;
    private final SpecialAbilitiesView _view;
    /**
     * Identifies the acting creature when an ability is used, and is passed unchanged to the use
     * decision.
     */
    private final long _actorUIN;

	/**
     * Set Once, used, then reset.  A flag to indicate that controlled input is currently being modified.
     */
    private boolean _isEditing;

    public Content_Personal(final AbstractApp app, final AbstractCreatureInPlay template, long actorUIN, final boolean editable) {
        super(template, editable);
        _app = app;
        _actorUIN = actorUIN;
        _view = new SpecialAbilitiesView(app);
        _view.assignControl(new MCP());
        // Runs before _area is built; it needs only _view, which is already assigned.
        refresh();

        _area = new ContextView();
        // A read-only panel hides the console, so its Add button is not shown.
        if (!editable)
            _area.hideConsole();
        _blockable = D20LF.Spcl.blocker(_area.buildView());

        setLayout(new BorderLayout(0,0));
        add(_blockable, BorderLayout.CENTER);

        _isEditing = false;
    }

    private class ContextView extends DivingContextPanelMVC {
        @Override
        protected JComponent buildDefaultContent() {
            return _view;
        }
        
        @Override
        protected JComponent[] buildConsoleComponents() {
            return new JComponent[]{ AbstractCreatureContent.reduceButton(LAF.Button.common(new AddAction())) };
        }
        
        @Override
        protected void updateDefaultContent() {
            refresh();
            // Rebuilds the list from the template and clears the flag set by AddAction or
            // editSpecialAbility.
            _isEditing = false;
        }
    }

    private class AddAction extends AbstractAction {
        private AddAction() {
            super("Add");
        }

        public void actionPerformed(ActionEvent ae) {
            _isEditing = true;
            _area.diveIntoContext(new AddContext());
        }
    }

    private abstract class ModifyContext extends DiveInContext implements CanReplaceBody {
        private final SpecialAbility _ability;
        private EditSpecialAbilityView _miniView;
        /**
         * The context's own wrapper panel, shadowing the outer _area; its single child is swapped
         * between the default editor and a replacement body.
         */
        private JComponent _area;
        private JComponent _areaDefault;

        protected ModifyContext(SpecialAbility ability) {
            _ability = ability;
        }

        @Override
        protected JComponent buildContent() {
            // Passes this context as the editor's CanReplaceBody, whose substituteBody and
            // restoreBody swap the wrapper's content, and NullHammer as its action listener.
            _miniView = new EditSpecialAbilityView(_blockable, _ability, new ContextProvider(), new NullHammer(), this, true );
            
            _areaDefault = PanelFactory.newClearPanel();
            _areaDefault.add(PanelFactory.newHuggingPanelS(_miniView), BorderLayout.CENTER);
            _areaDefault.add(buildStandardConsole(), BorderLayout.SOUTH);
            _areaDefault.setBorder(BorderFactory.createLoweredBevelBorder());

            assignFocusMonger(_miniView.declareInitialFocus());

            _area = PanelFactory.newClearPanel();
            _area.add( _areaDefault );
            
            return _area;
        }

        protected abstract void commit(SpecialAbility ability) throws UserVisibleException;

        @Override
        protected void recognizePressedOK() throws UserVisibleException {
        	// The mini view commits first, so if it throws, the creature's abilities are left
        	// untouched; a user cancel from either step is rewrapped as a SilentException.
        	try {
        		_miniView.commit();
        		commit(_ability);
        	}catch(UserCancelledException uce) {
        		throw new SilentException("canceled",uce);
        	}
            
        }
        private void assignArea( JComponent content ){
        	_area.removeAll();
        	_area.add(content);
        	_area.validate();
        	_area.repaint();
        }
        
        public void substituteBody(BodyReplacer content) {
        	assignArea(content.provideContent());
           	// The replacement must be a DecisionSubBody_EditEffect, or the cast throws after the
           	// area has already been swapped.
           	DecisionSubBody_EditEffect d = (DecisionSubBody_EditEffect) content;
           	d.demand();
		}

		public void restoreBody() {
        	assignArea(_areaDefault);
		}

        private class ContextProvider implements EditEffectProvider {
            public AbstractApp accessApp() {
                return _app;
            }

            public EffectModifiers copyEffectModifiers() {
                // Returns a serialized deep copy, so an editor can change modifiers without
                // touching the ability until assignEffectModifiers stores them back.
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
                // Replaces the whole effect with a default one, dropping its modifiers as well.
                _ability.setEffect(SpellEffectTemplate.buildDefault());
            }
            
            /**
             * Only the effect accessors are served here; asking this provider for content or a
             * demand throws UnsupportedOperationException.
             */
            public JComponent provideContent() {
                throw new UnsupportedOperationException("whoops");
            }

            public void demand() {
                throw new UnsupportedOperationException("whoops");
            }

			public DecisionVC provideDecision() {
				return null;
			}
        }
        /**
         * Listener handed to the editor that ignores every action.
         */
        private class NullHammer implements ActionListener {
			public void actionPerformed(ActionEvent ae) {
				// do nothing
			}
        }
    }

    private class EditContext extends ModifyContext {
        /**
         * Name before editing, so a renamed ability still replaces the entry it came from.
         */
        private final String _originalName;

        private EditContext(SpecialAbility ability) {
            super(ability);
            _originalName = ability.getName();
        }

        @Override
        protected void commit(SpecialAbility ability) throws UserVisibleException {
            accessCreature().getTemplate().getSpecialAbilities().modifyAbility(_originalName, ability);
        }
    }

    private class AddContext extends ModifyContext {
        private AddContext() {
            // Starts from a new, empty ability that is added only when OK succeeds.
            super(new SpecialAbility());
        }

        @Override
        protected void commit(SpecialAbility ability) throws UserVisibleException {
            accessCreature().getTemplate().getSpecialAbilities().addAbility(ability);
        }
    }

    private class MCP implements SpecialAbilitiesView.SpecialAbilitiesController {
        public void deleteSpecialAbility(AbstractApp app, SpecialAbility ability) {
            // Deletes by name, then refreshes so the list drops the row at once.
            accessCreature().getTemplate().getSpecialAbilities().deleteAbility(ability.getName());
            refresh();
        }

        public void useSpecialAbility(AbstractApp app, SpecialAbility ability) {
            // Using an ability only raises a decision through the app; the template is not changed
            // here.
            app.demandDecision(DecisionVC_UseSpecialAbility.buildSpecialAbility(app, _actorUIN, ability));
        }

        public void editSpecialAbility(AbstractApp app, SpecialAbility ability) {
            _isEditing = true;

            // Edits a serialized deep copy, so cancelling leaves the listed ability unchanged.
            ability = ObjectLibrary.deepCloneUsingSerialization(ability);
            _area.diveIntoContext(new EditContext(ability));
        }

        public boolean isSpecialAbilityEditable() {
            return isEditable();
        }
    }

    @Override
    public void refresh() {
        _view.mimicCreature(accessCreature().getTemplate().getSpecialAbilities());
    }
    
    @Override
    public void verifyAbleToCommit() throws UserVisibleException {
        // Blocks saving the creature while an add or edit context is open, since its changes are
        // not yet in the template.
        if (_isEditing)
            throw new VerificationException("You are currently editing a Special Ability.  Please commit or cancel the edit and try again.");
    }

    public void commit(AbstractCreatureInPlay template) {
        // Takes the abilities from the list view, not from the template.
        template.getTemplate().setSpecialAbilities(_view.resolveAbilities());
    }
}

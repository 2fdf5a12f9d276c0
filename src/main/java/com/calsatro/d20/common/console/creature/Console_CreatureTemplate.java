/*
 * Builds a tabbed console for one creature, and its tabs read a deep copy of the model rather than
 * the model passed in. The constructor picks the tabs once, from whether the current user may act
 * on the creature: Stats, Summary, Effects and Abilities when actionable, otherwise only Summary.
 * makeWorkingCopy clones the original, repairs the clone's template and gives the app and clone to
 * every tab; assignCreature repeats this and then refreshes each tab. buildContent_Initial puts
 * the tabs in a tabbed pane and reselects the last tab index, which is static and so shared by all
 * consoles. Actionable consoles also get an input row that sends in-character lines for the
 * original creature to the app.
 */
package com.calsatro.d20.common.console.creature;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.common.console.Console_Abstract;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.creature.view.CreatureStatusView;
import com.calsatro.d20.common.dice.AttackRollListener;
import com.calsatro.d20.common.dice.SkillRollListener;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.gamelog.EnhancedGameLogInputPanel;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.util.ImageProvider;
import com.sengent.common.ObjectLibrary;
import com.sengent.jadvanced.event.ButtonMimicAdapter;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class Console_CreatureTemplate extends Console_Abstract implements AttackRollListener, SkillRollListener {
	protected AbstractApp _app;

	protected GenericCreatureModel _creatureOriginal,
	/**
	 * Deep copy of _creatureOriginal that is handed to the tabs.
	 */
			_creatureWorkingCopy;
	protected ImageProvider _imageProvider;

	private CreatureTab_Abstract[] _tabProviders;

	/**
	 * Shared by every console. TabChanger writes it and readers clamp it to their own tab count.
	 * For example, index 3 left by a four-tab console becomes 0 in a one-tab console.
	 */
	private static int _indexMemory = 0;

	/**
	 * Computed once from the app's username in the constructor; later assignCreature calls do not
	 * change the tab set or whether the input row is built.
	 */
	private final boolean _isActionable;
	
	public Console_CreatureTemplate(AbstractApp app, final GenericCreatureModel creature) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		_app = app;
		_imageProvider = app.accessImageProvider();

		// buildTab_Effects and buildTab_Abilities, and through them shouldNeuterSpecials, run
		// here, inside the superclass constructor, so overrides see subclass fields not yet
		// initialised.
		_isActionable = creature.isActionable(app.accessUsername());
		if(_isActionable)
			_tabProviders = new CreatureTab_Abstract[]{
					new CreatureTab_Stats(_app)
					, new CreatureTab_Summary()
					, buildTab_Effects()
					, buildTab_Abilities()
			};
		else
			_tabProviders = new CreatureTab_Abstract[]{
					new CreatureTab_Summary()
			};

		_creatureOriginal = creature;

		// Must come after both the tab array and _creatureOriginal are set, since it reads both.
		makeWorkingCopy();
	}

	protected final AbstractApp accessApp(){
		return _app;
	}

	protected CreatureTab_Effects buildTab_Effects(){
		return new CreatureTab_Effects();
	}

	protected CreatureTab_Abilities buildTab_Abilities(){
		return new CreatureTab_Abilities(_app, shouldNeuterSpecials());
	}
	
	protected abstract boolean shouldNeuterSpecials();
	
	public JComponent declareInitialFocus(){
		if(null != _inCharacterArea)
			return _inCharacterArea._textInput;
		// The input row only exists once buildContent_Initial has run for an actionable creature;
		// before that, the remembered tab answers, or the first tab if the index is past the end.
		return _tabProviders[_indexMemory < _tabProviders.length ? _indexMemory : 0].declareInitialFocus();
	}

	protected final GenericCreatureModel accessWorkingCreature() {
		return _creatureWorkingCopy;
	}
	
	private void makeWorkingCopy(){
		// The clone is made through serialization, so the constructor is skipped and transient
		// fields come back empty; the next line refills the template's.
		_creatureWorkingCopy = ObjectLibrary.deepCloneUsingSerialization(_creatureOriginal);
		/**
		 * Restore transient references in the template since cloning *does not enforce the constructor*.
		 * Failing to restore those references may result in NPEs.
		 */
		_creatureWorkingCopy.getTemplate().restoreTransientReferences(_app);
		
		// Tabs are built without an app, so this loop is where each one first receives it, along
		// with the fresh copy.
		for(int a = 0 ; a < _tabProviders.length; a++){
			_tabProviders[a].assignApp(_app);
			_tabProviders[a].assignCreature(_creatureWorkingCopy);
		}
	}
	
	protected abstract boolean isCreatureActionable();

	protected abstract CreatureStatusView buildCreatureStatusView();
	
	protected JComponent buildContent_Initial() {
		JTabbedPane tabs = D20LF.Spcl.tabs();

		for(int a = 0 ; a < _tabProviders.length; a++){
			CreatureTab_Abstract tab = _tabProviders[a];
			tabs.addTab(tab.declareName(), tab.requestContent());
		}

		tabs.addChangeListener(new TabChanger());

		// Clamp before selecting, since setSelectedIndex rejects an index outside the tabs.
		int numTabs = tabs.getTabCount();
		if(_indexMemory >= numTabs)
			_indexMemory = 0;
		tabs.setSelectedIndex(_indexMemory);

		// Passing the working copy makes it the new original and clones it again, then refreshes
		// every tab so each fills its content from the new copy.
		assignCreature(_creatureWorkingCopy, true);
		
		if(_isActionable){
			JComponent area = LAF.Area.clear();
			
			_inCharacterArea = new InCharacterArea();
			area.add(_inCharacterArea, BorderLayout.SOUTH);
			
			area.add(tabs, BorderLayout.CENTER);
			
			return area;
		}else
			return tabs;
	}
	
	private InCharacterArea _inCharacterArea;
	
	/**
	 * Holds the submit button, a clickable mode label and the text field. The active mode picks
	 * which dialog builder turns the typed text into a game log entry.
	 */
	private class InCharacterArea extends JComponent {
		private final JTextField _textInput;
		private final JLabel _labelMode;
		private final JButton _buttonSubmit;
		
		private final InCharacterMode[] _modes = new InCharacterMode[]{
				new InCharacterMode_Say()
				, new InCharacterMode_Do()
				, new InCharacterMode_Emote()
				, new InCharacterMode_Whisper()
				, new InCharacterMode_Yell()
		};
		private InCharacterMode _activeMode;
		
		private abstract class InCharacterMode {
			abstract String peekName();
			
			/**
			 * Sets the label text and lays the row out again, since the label width depends on the
			 * mode name, then records this mode as the one used on submit.
			 */
			void activate(){
				_labelMode.setText(peekName());
				InCharacterArea.this.validate();
				InCharacterArea.this.repaint();
				_activeMode = this;
			}
			
			Action buildActivateAction(){
				return new AbstractAction(peekName()){
					@Override
					public void actionPerformed(ActionEvent ae){
						activate();
					}
				};
			}
			
			abstract GameLogEntry buildDialog(final AbstractCreatureInPlay ctr, final String input);
		}
		
		private class InCharacterMode_Say extends InCharacterMode {
			@Override
			String peekName(){
				return "Say";
			}
			@Override
			GameLogEntry buildDialog(final AbstractCreatureInPlay ctr, final String input){
				return GameLogTokenFactory.Dialog.buildSay(ctr, input);
			}
		}
		
		private class InCharacterMode_Do extends InCharacterMode {
			@Override
			String peekName(){
				return "Do";
			}
			@Override
			GameLogEntry buildDialog(final AbstractCreatureInPlay ctr, final String input){
				return GameLogTokenFactory.Dialog.buildDo(ctr, input);
			}
		}
		
		private class InCharacterMode_Emote extends InCharacterMode {
			@Override
			String peekName(){
				return "*emote*";
			}
			@Override
			GameLogEntry buildDialog(final AbstractCreatureInPlay ctr, final String input){
				return GameLogTokenFactory.Dialog.buildEmote(ctr, input);
			}
		}
		
		private class InCharacterMode_Whisper extends InCharacterMode {
			@Override
			String peekName(){
				return "whisper";
			}
			@Override
			GameLogEntry buildDialog(final AbstractCreatureInPlay ctr, final String input){
				return GameLogTokenFactory.Dialog.buildWhisper(ctr, input);
			}
		}
		
		private class InCharacterMode_Yell extends InCharacterMode {
			@Override
			String peekName(){
				return "YELL";
			}
			@Override
			GameLogEntry buildDialog(final AbstractCreatureInPlay ctr, final String input){
				return GameLogTokenFactory.Dialog.buildYell(ctr, input);
			}
		}
		
		InCharacterArea(){
			_buttonSubmit = EnhancedGameLogInputPanel.buildInputSubmitButton( new SubmitAction() );
			_textInput = EnhancedGameLogInputPanel.buildInputTextField();
			// Pressing Enter clicks the button, so both paths reach SubmitAction.
			_textInput.addActionListener(e->_buttonSubmit.doClick());
			
			_labelMode = LAF.Label.common("");
			_labelMode.setName("GameLogInput");
			_labelMode.setCursor(new Cursor(Cursor.HAND_CURSOR));
			new ButtonMimicAdapter(_labelMode, e->{
				JPopupMenu menu = D20LF.Mn.popup();
				
				for(InCharacterMode mode : _modes){
					// The popup lists only the other modes, so with five modes it shows four.
					if(mode != _activeMode)
						menu.add(
							D20LF.Mn.menuItem(
								mode.buildActivateAction()
							)
						);
				}
				
				menu.show(_labelMode, 0, _labelMode.getHeight());
			});
			
			Box areaW = Box.createHorizontalBox();
			areaW.add(_buttonSubmit);
			areaW.add(Box.createHorizontalStrut(2));
			areaW.add(_labelMode);
			areaW.add(EnhancedGameLogInputPanel.buildInputPromptArrow());
			
			setLayout(new BorderLayout());
			add(areaW, BorderLayout.WEST);
			add(_textInput, BorderLayout.CENTER);
			
			// Starting in Say mode means _activeMode is never null when submitting.
			_modes[0].activate();
		}
		
		private class SubmitAction extends AbstractAction {
			public void actionPerformed(ActionEvent ae){
				// Blank or whitespace-only input beeps and sends nothing. Sent text stays selected
				// rather than cleared, so typing replaces it while it can still be resent.
				String in = _textInput.getText().trim();
				if(!in.isEmpty()){
					// The line is spoken as the original creature, not the copy; a model that is
					// not an AbstractCreatureInPlay throws ClassCastException here.
					GameLogEntry token = _activeMode.buildDialog((AbstractCreatureInPlay) _creatureOriginal, in);
					_app.recognizeDialog_Speech(token);
					
					_textInput.selectAll();
					_textInput.requestFocus();
				}else
					D20Sound.beep();
			}
		}
	}

	private class TabChanger implements ChangeListener {
		public void stateChanged(ChangeEvent ce) {
			_indexMemory = ((JTabbedPane) ce.getSource()).getSelectedIndex();
		}
	}

	public boolean alreadyDisplayingCreature(GenericCreatureModel creature) {
		// The working copy is a clone, so its UIN matches the original it came from.
		return _creatureWorkingCopy.getUIN() == creature.getUIN();
	}

	public final void assignCreature(final GenericCreatureModel creature, boolean demandFocus) {
		_creatureOriginal = creature;
		makeWorkingCopy();
		
		// The subclass hook receives the creature that was passed in, not the working copy, and
		// runs before the tabs are refreshed.
		assignCreature_Additional(creature);

		for (int a = 0; a < _tabProviders.length; a++) {
			creature.getTemplate().restoreTransientReferences(accessApp());
			_tabProviders[a].assignCreature(_creatureWorkingCopy);
			_tabProviders[a].refresh();
		}
	}
	
	protected void assignCreature_Additional(GenericCreatureModel creature){
		//NOOP
	}
	
	public String getName() {
		return _creatureWorkingCopy.getTemplate().getName();
	}
	
	@Override
	public Icon defineStartMenuIcon() {
		return null;
	}

	@Override
	public boolean matches(Console_Abstract otherConsole) {
		if (otherConsole instanceof Console_CreatureTemplate) {
			long thisCreature = accessWorkingCreature().getUIN();
			// Two consoles match when their working copies share a UIN, regardless of subclass.
			long otherCreature = ((Console_CreatureTemplate) otherConsole).accessWorkingCreature().getUIN();
			return thisCreature == otherCreature;
		} else
			return false;
	}
	
	/**
	 * Only this console's references are dropped; tabs keep the app they were given in
	 * makeWorkingCopy.
	 */
	public void reap() {
		_app = null;
		_imageProvider = null;
	}
}

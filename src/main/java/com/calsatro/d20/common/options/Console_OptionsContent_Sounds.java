/*
 * Builds the "Sounds" options tab, with one grid row per sound event: a folder button to pick
 * custom .wav files, a label, a reset button and a 0–100 volume slider. Row index i ties together
 * the label, the sound id in _buttons, the slider (whose name is i) and entry i of the app's sound
 * map, so the label order here must match the map's order. A released slider, a reset and a file
 * pick each change the sound through the app's sound service, then store the whole map under the
 * "useCustomSounds" preference and save preferences.
 */
package com.calsatro.d20.common.options;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.common.lf.TabbedStackContent;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;

import org.apache.logging.log4j.Logger;

public class Console_OptionsContent_Sounds
	extends TabbedStackContent
{
	private static final Logger lg = LoggingManager.getLogger(Console_OptionsContent_Sounds.class);

	public Console_OptionsContent_Sounds(AbstractApp app)
	{
		_app = app;
	}
	
	public String getName()
	{
		return "Sounds";
	}
	
	protected JComponent buildContent()
	{
		// The lists are rebuilt on each call. _labels and _buttons are parallel, so index i pairs
		// a display label with its sound id.
		_labels = new ArrayList();
		_buttons = new ArrayList();
		_files = new ArrayList();
		_labels.add("Cancel");
		_buttons.add(Byte.valueOf(D20Sound.ID.CANCEL.getId()));
		_labels.add("Dice");
		_buttons.add(Byte.valueOf(D20Sound.ID.DICE.getId()));
		_labels.add("Chat");
		_buttons.add(Byte.valueOf(D20Sound.ID.CHAT.getId()));
		_labels.add("Next in initiative");
		_buttons.add(Byte.valueOf(D20Sound.ID.NEXT_IN_INIT.getId()));
		_labels.add("Initiative updated");
		_buttons.add(Byte.valueOf(D20Sound.ID.NEW_IN_INIT.getId()));
		_labels.add("Movement");
		_buttons.add(Byte.valueOf(D20Sound.ID.MOVEMENT.getId()));
		_labels.add("Start initiative");
		_buttons.add(Byte.valueOf(D20Sound.ID.INIT_MODE.getId()));
		_labels.add("Exit initiative");
		_buttons.add(Byte.valueOf(D20Sound.ID.FREE_MODE.getId()));
		_labels.add("Attack");
		_buttons.add(Byte.valueOf(D20Sound.ID.ATTACK.getId()));
		_labels.add("Possible critical hit");
		_buttons.add(Byte.valueOf(D20Sound.ID.POSSIBLE_CRIT.getId()));
		_labels.add("Confirmed critical hit");
		_buttons.add(Byte.valueOf(D20Sound.ID.CONFIRMED_CRIT.getId()));
		_labels.add("Missed attack");
		_buttons.add(Byte.valueOf(D20Sound.ID.MISS.getId()));
		_labels.add("Critical miss");
		_buttons.add(Byte.valueOf(D20Sound.ID.CRIT_MISS.getId()));
		_labels.add("Cast a spell");
		_buttons.add(Byte.valueOf(D20Sound.ID.CAST_SPELL.getId()));
		_labels.add("Apply Damage");
		_buttons.add(Byte.valueOf(D20Sound.ID.DEAL_DAMAGE.getId()));
		_labels.add("Apply healing");
		_buttons.add(Byte.valueOf(D20Sound.ID.HEAL_DAMAGE.getId()));
		_labels.add("Destroy creature");
		_buttons.add(Byte.valueOf(D20Sound.ID.DESTROY_CREATURE.getId()));
		_labels.add("Kill creature");
		_buttons.add(Byte.valueOf(D20Sound.ID.KILL_CREATURE.getId()));
		_labels.add("Log on");
		_buttons.add(Byte.valueOf(D20Sound.ID.LOG_ON.getId()));
		_labels.add("Log off");
		_buttons.add(Byte.valueOf(D20Sound.ID.LOG_OFF.getId()));
		
		// The map is read by position, so it must hold at least as many entries as there are
		// labels (20 here). A shorter map makes get(i) throw IndexOutOfBoundsException.
		ArrayList soundMap = _app.accessSound().getSoundMap();
		JComponent areaStack = LAF.Area.clear(new GridLayout(_labels.size(), 5));
		for(int i = 0; i < _labels.size(); i++)
		{
			areaStack.add(LAF.Button.icon(LAF.Icons.loadFolder(), new SelectFileNamesAction(_buttons.get(i).byteValue())), Integer.valueOf(i), Integer.valueOf(0));
			areaStack.add(D20LF.L.labelCommon_Left(_labels.get(i)), Integer.valueOf(i), Integer.valueOf(1));
			areaStack.add(LAF.Button.miniX(new SetToDefaultAction(_buttons.get(i).byteValue())), Integer.valueOf(i), Integer.valueOf(2));
			JSlider slider = D20LF.Spcl.slider();
			slider.setOrientation(JSlider.HORIZONTAL);
			// The name carries the row index so that sliderChange can find the matching sound-map
			// entry.
			slider.setName(String.valueOf(i));
			// The float volume is truncated to an int, e.g. 73.9 shows as 73.
			slider.setValue((int)((D20Sound.sound)soundMap.get(i)).getVolume());
			slider.setMinimum(0);
			slider.setMaximum(100);
			slider.setPaintTrack(true);
			slider.setPaintTicks(true);
			slider.setMajorTickSpacing(10);
			slider.addChangeListener(Console_OptionsContent_Sounds.this::sliderChange);
			areaStack.add(slider, Integer.valueOf(i), Integer.valueOf(3));
			// Keeps the text form of each row's file list, in row order.
			_files.add(((D20Sound.sound)soundMap.get(i)).files.toString());
		}
		areaStack.setBorder(D20LF.Brdr.padded(2));
		Box box = Box.createVerticalBox();
		box.add(areaStack);
		box.add(Box.createVerticalStrut(4));
		JScrollPane sPane = LAF.Area.sPane(PanelFactory.newHuggingPanelN(box), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		sPane.setBorder(null);
		return sPane;
	}

	/**
	 * Acts only once the drag ends, so preferences are saved once per release rather than on every
	 * intermediate value.
	 */
	public void sliderChange(ChangeEvent evt)
	{
		JSlider source = (JSlider)evt.getSource(); 
		if(!source.getValueIsAdjusting())
		{
			ArrayList soundMap = _app.accessSound().getSoundMap();
			float volume = source.getValue();
			((D20Sound.sound)soundMap.get(Integer.valueOf(source.getName()))).setVolume(volume);
			_app.accessPreferences().assignObject("useCustomSounds", _app.accessSound().getSoundMap());
			_app.savePreferences();
		}
	}
	
	class SetToDefaultAction extends AbstractAction
	{
		private byte _type;

		SetToDefaultAction(byte type)
		{
			putValue("ShortDescription", "Reset audio to system default.");
			_type = type;
		}

		public void actionPerformed(ActionEvent ae)
		{ 
			// An empty file-name array is what this action passes for the row's sound id.
			_app.accessSound().load(_type, new String[0]);
			_app.accessPreferences().assignObject("useCustomSounds", _app.accessSound().getSoundMap());
			_app.savePreferences();
		}
	}

    class SelectFileNamesAction extends AbstractAction
    {
        private byte _type;

        SelectFileNamesAction(byte type)
        {
        	putValue("ShortDescription", "Select a file or files for this sound option.");
            _type = type;
        }

        public void actionPerformed(ActionEvent ae)
        {            
            // chooseFiles returns an empty list on cancel, so nothing is loaded or saved in that
            // case.
            List<File> files = Console_OptionsContent_Sounds.this.chooseFiles();
            if(files.isEmpty())
            {
            	return;
            }
            
            ArrayList<String> names = new ArrayList<>();
            // Only the bare file names are passed to load, not their paths.
            files.forEach( (f) -> names.add(f.getName()));
            _app.accessSound().load(_type, names.toArray(new String[names.size()]));
			_app.accessPreferences().assignObject("useCustomSounds", _app.accessSound().getSoundMap());
			_app.savePreferences();
        }
    }   
    
	/**
	 * Opens a multi-select dialog in res/wav/ filtered to .wav. A UserCancelledException becomes
	 * an immutable empty list, so callers must not add to the result.
	 */
	public List<File> chooseFiles()
	{
		ArrayList<File> files = new ArrayList<File>();
		try
		{
			File[] selectedFiles = D20LF.Dlg.showFileMultiOpen( 
				_app, _app.accessAppBlockerView(), "res/wav/", ".wav", "Select Files");
			for(File file : selectedFiles)
			{
				files.add(file);
			}
			return files;
		}
		catch(UserCancelledException uce)
		{
			return Collections.emptyList();
		}
	}
	    
	private AbstractApp _app;
	private ArrayList<String> _labels;
	/**
	 * Sound ids boxed as Byte, parallel to _labels.
	 */
	private ArrayList<Byte> _buttons;
	private ArrayList<String> _files;
}

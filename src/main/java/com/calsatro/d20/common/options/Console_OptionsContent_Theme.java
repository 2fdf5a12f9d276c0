/*
 * Builds the "Themes" tab: a theme combo box, a background colour button and optional extra
 * options supplied by the rules engine. Choosing a theme stores it under "theme", saves, and
 * rebuilds every gump's frame, taking showing gumps off the tabletop and putting them back. A
 * colour pick flows from MapColorArea through ColorUpdater, which stores it under "themeBGColor",
 * saves and repaints the tabletop. The outer _color field is seeded by buildColorSelector and read
 * back by ColorUpdater.initialColor.
 */
package com.calsatro.d20.common.options;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.lf.TabbedStackContent;
import com.calsatro.lf.gump.TabletopGump;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.apache.logging.log4j.Logger;

public class Console_OptionsContent_Theme
	extends TabbedStackContent
{
	private static final Logger lg = LoggingManager.getLogger(Console_OptionsContent_Theme.class);

	public Console_OptionsContent_Theme(AbstractApp<?> app)
	{
		_app = app;
	}
	
	public String getName()
	{
		return "Themes";
	}
	
	protected JComponent buildContent()
	{
		D20PreferencesModel prefs = _app.accessPreferences();
		Box box = Box.createVerticalBox();
			JComponent areaStack = LAF.Area.clear(new GridLayout(0, 1));
			areaStack.add(buildThemeSelector(prefs));
			areaStack.add(LAF.Label.common(" "));
			areaStack.add(buildColorSelector("Background", "themeBGColor", prefs));
			areaStack.add(LAF.Label.common(" "));
		
			JComponent addOns = LAF.Area.clear(new GridLayout(0, 1));
			// Any exception from the rules call drops the add-on area instead of failing the whole
			// tab.
			try
			{
				addOns = (JComponent)Rules.getInstance().invokeMethod("Rules.Skin.buildThemeOptions", addOns, prefs);
			}
			catch(Exception e)
			{
				addOns = null;
			}
			
			final JComponent area = LAF.Area.clear();
			area.add(areaStack, BorderLayout.NORTH);
			if(addOns != null)
			{
				area.add(addOns, BorderLayout.SOUTH);
			}
			box.add(area);
		box.add(Box.createVerticalStrut(4));
		JScrollPane sPane = LAF.Area.sPane(PanelFactory.newHuggingPanelN(box), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		sPane.setBorder(null);
		return sPane;
	}

	/**
	 * Seeds _color from the stored preference, or uses the fixed RGB default when it is absent or
	 * not a Color. MapColorArea then reads that value through initialColor.
	 */
	private JComponent buildColorSelector(String label, String prefsKey, D20PreferencesModel prefs)
	{
		Object fromPrefs = prefs.accessObject(prefsKey);
		_color = new Color(253, 244, 209);
		
		if (fromPrefs != null && fromPrefs instanceof Color)
			_color = (Color)fromPrefs;
		
		return new MapColorArea(new ColorUpdater());
	}
	
	private JComponent buildThemeSelector(D20PreferencesModel prefs)
	{
		ArrayList<String> themes = new ArrayList<String>();
		themes.add("dark-001");
		themes.add("scifi-001");
		themes.add("gold-001");
		themes.add("wood-001");
		themes.add("classic-001");
		themes.add("starfinder-001");
		themes.add("dark-002");
		
		// The names are sorted alphabetically, and "none" is inserted afterwards so it is always
		// the first entry.
		Collections.sort(themes);
		themes.add(0,"none");
		
		JComboBox<String> combo = D20LF.Spcl.combo(themes.toArray(new String[themes.size()]));

		String theme = (String)prefs.accessObject("theme");
		if(theme != null && !theme.isEmpty())
			combo.setSelectedItem(theme);
		
		combo.addActionListener(event -> {
			prefs.assignObject("theme", combo.getSelectedItem());
			_app.savePreferences();
			
			// A showing gump is toggled off and its frame removed before the frame is cleared. It
			// is toggled back on after accessFrame is called again, so each gump keeps its showing
			// state across the change.
			ArrayList<TabletopGump> gumps = _app.accessMenu().accessAllGumps();
			for (TabletopGump gump : gumps)
			{
				boolean isShowing = gump.accessFrame(_app.accessTabletop()).isOnTabletop();
				if (isShowing)
				{
					_app.accessTabletop().toggleGump(gump);
					_app.accessTabletop().removeGumpFrame(gump.accessFrame(_app.accessTabletop()));
				}
				gump.assignFrame(null);
				gump.accessFrame(_app.accessTabletop()); 

				if (isShowing)
					_app.accessTabletop().toggleGump(gump);
			}
		});
		
		return D20LF.Pnl.labeled("Theme Selection", combo);
	}
	
	/**
	 * Links the colour button to preferences. initialColor hands out the outer _color seeded by
	 * buildColorSelector.
	 */
	private class ColorUpdater implements MapColorArea.ColorApplicator
	{

		@Override
		public void applyColor(Color c)
		{
			_color = c;
			_app.accessPreferences().assignObject("themeBGColor", c);
			_app.savePreferences();
			// the gump frames paint with it
			_app.accessTabletop().repaint();
		}

		@Override
		public Color initialColor()
		{
			return _color;
		}
	}
	
	/**
	 * A single button that opens a colour chooser. It keeps its own _color, separate from the
	 * outer class's field.
	 */
	static class MapColorArea extends JComponent
	{
		interface ColorApplicator
		{
			public Color initialColor();
			public void applyColor(Color color);
		}
		
		MapColorArea(ColorApplicator applyColor)
		{
			_applyColor = applyColor;
			_color = _applyColor.initialColor();
			lg.debug("Initial grid color: "+_color);
			
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			add(LAF.Button.common(new ColorAction()));
		}

		private final ColorApplicator _applyColor;
		private Color _color;

		private class UpdateGridColorAction implements ActionListener
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				updateGrid();
			}
		}

		private void updateGrid()
		{
			Color color = new Color(_color.getRed(), _color.getGreen(), _color.getBlue(), _color.getAlpha());
			_applyColor.applyColor(color);
		}

		private class ColorAction extends AbstractAction
		{
			private ColorAction()
			{
				super("Panel Background Color");
			}

			@Override
			public void actionPerformed(ActionEvent ae)
			{
				// showDialog returns null when the dialog is cancelled, so the current colour is
				// kept and nothing is applied.
				Color color = JColorChooser.showDialog(MapColorArea.this, "Color", _color);
				if(null != color)
				{
					_color = color;
					_applyColor.applyColor(color);
				}
			}
		}
	}

	private final AbstractApp<?> _app;
	private Color _color;
}

/*
 * Presents a modal, resizable form for a blank map: name, module folder, width by height, an easy
 * fog-of-war check box, and grid, canvas and mask colors. Defaults come from the stored create-map
 * preferences, except the name, which always starts as "A New Map". On OK the input is validated,
 * a DMMapModel is built, the chosen settings are written back and saved, and a CreateMapTask takes
 * the model. On Cancel the new-map chooser is shown again.
 */
package com.calsatro.d20.dm.console;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.CreateMapTask;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.instrument.fow.MapFlooder;
import com.calsatro.d20.dm.options.D20PreferenceModel_CreateMap;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * New Map from GUI
 */
public class CreateRawMapWRP
extends D20OKCancelReadyPanel
{
	private final DM _dm;
	private JTextField _textName, _textModule,
	_textDimW, _textDimH;
	private JCheckBox _checkEasyFoW;
	private CreateImageBasedMapWRP.MapColorArea _areaColor;
	/**
	 * Set only through the three ColorApplicator classes below; each stays null until its
	 * applyColor is called.
	 */
	private Color _colorGrid, _colorCanvas, _colorMask;

	public CreateRawMapWRP(DM dm){
		_dm=dm;
		buildContent();
	}

	private void buildContent(){
		D20PreferenceModel_CreateMap memory=_dm.accessPreferences().accessCreateMap();

		_textName=D20LF.T.field("A New Map", CreateMapWRP.FF);
		_textModule=D20LF.T.field(memory.getModule(), CreateMapWRP.FF);
		_checkEasyFoW=MapFlooder.buildFloodControl();
		if(memory.isEasyFoW())
			_checkEasyFoW.setSelected(true);

		JComponent area=Box.createHorizontalBox();
		area.add(_textDimW=D20LF.T.fieldNonNegInt(Integer.toString(memory.getWidth()), CreateMapWRP.FF));
		area.add(D20LF.T.labelCommon(" x ",12));
		area.add(_textDimH=D20LF.T.fieldNonNegInt(Integer.toString(memory.getHeight()), CreateMapWRP.FF));
		area.add(Box.createHorizontalStrut(2));
		area.add(_checkEasyFoW);
		// Each applicator gives the color area a stored default through initialColor and receives
		// the user's pick through applyColor.
		_areaColor=new CreateImageBasedMapWRP.MapColorArea(new GridColorUpdater(), new CanvasColorUpdater(), new MaskColorUpdater());

		setLayout(new BorderLayout());

		String[] headers={"Name","Module","Size","Colors"};
		JComponent[] wests=new JComponent[headers.length];
		for(int i=0;i<wests.length;i++)
			wests[i]=D20LF.L.labelCommonRight(headers[i]);
		JComponent[] contents={
			_textName,
			_textModule,
			PanelFactory.newHuggingPanelW(area),
			PanelFactory.newHuggingPanelW(_areaColor)};
		add(D20LF.Pnl.labeled(wests, contents), BorderLayout.CENTER);

		setBorder(D20LF.Brdr.padded(4));

		setInitialFocusComponent(_textName);

		setResizable(true);
		setModal(true);
	}

	@Override
	public String getTitle() {
		return "Create Raw Map";
	}

	/**
	 * Parses both trimmed fields and checks them in this order: width against the minimum, height
	 * against the minimum, width against the maximum, height against the maximum. Only the first
	 * failing limit is reported. An empty field, "12a", or a number past int range such as
	 * "99999999999" throws NumberFormatException and becomes the generic size message.
	 */
	private Dimension resolveMapSize()
	throws UserVisibleException{
		try{
			int w=Integer.parseInt(_textDimW.getText().trim());
			int h=Integer.parseInt(_textDimH.getText().trim());

			if(w<D20PreferenceModel_CreateMap.MIN_DIM)
				throw new UserVisibleException("Width must be > 0");
			if(h<D20PreferenceModel_CreateMap.MIN_DIM)
				throw new UserVisibleException("Height must be > 0");
			if(w>D20PreferenceModel_CreateMap.MAX_DIM)
				throw new UserVisibleException("Width must be <= 2048");
			if(h>D20PreferenceModel_CreateMap.MAX_DIM)
				throw new UserVisibleException("Height must be <= 2048");

			return new Dimension(w, h);
		}catch(NumberFormatException nfe){
			throw new UserVisibleException("Please specify a valid map size");
		}
	}

	@Override
	public void recognizePressedOK()
	throws UserVisibleException{
		final String name, module;
		final Dimension mapSize;

		name=_textName.getText().trim();
		// Checks run name, then module, then size; the offending text field gets focus before the
		// exception, so the user can correct it in place.
		if(name.length()==0){
			_textName.requestFocus();
			throw new UserVisibleException("Map must have a name.");
		}
		module=_textModule.getText().trim();
		if(module.length()==0){
			_textModule.requestFocus();
			throw new UserVisibleException("You must specify a folder name.");
		}
		mapSize=resolveMapSize();

		final DMMapModel map=new DMMapModel(name, module, mapSize);

		map.setGridColor(_colorGrid);
		map.setCanvasColor(_colorCanvas);
		map.setMaskColor(_colorMask);

		final boolean flood=_checkEasyFoW.isSelected();
		if(flood)
			map.establishEasyFOW();

		//Persist preferences
		final D20PreferencesModel_DM prefs=_dm.accessPreferences();
		{
			// Preferences are written only after every check has passed, so a rejected form never
			// replaces the stored defaults; the map name is not remembered.
			D20PreferenceModel_CreateMap memory=prefs.accessCreateMap();
			memory.setModule(module);
			memory.setWidth(mapSize.width);
			memory.setHeight(mapSize.height);
			memory.setColorGrid(_colorGrid);
			memory.setColorCanvas(_colorCanvas);
			memory.setColorMask(_colorMask);
			memory.setEasyFoW(flood);
		}
		// Saved before the task is constructed, so the new defaults are kept whatever the task
		// later does.
		_dm.savePreferences();

		// Allow Task to Block _dm
		new CreateMapTask(_dm, map, _dm.accessAppBlockerView());
	}

	@Override
	protected void recognizePressedCancel() {
		// Reopens the chooser anchored on the owner of this dialog's window, queued with
		// invokeLater so it appears after this cancel handling returns.
		final Window activeWindow = SwingUtilities.getWindowAncestor(this);
		final Component anchor = activeWindow.getOwner();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new CreateMapWRP(_dm).showDialog(anchor);
			}
		});
	}

	/**
	 * Reads its default from preferences on every initialColor call instead of caching it; the
	 * canvas and mask classes below follow the same pattern for their own fields.
	 */
	private class GridColorUpdater
	implements CreateImageBasedMapWRP.MapColorArea.ColorApplicator
	{
		@Override
		public void applyColor(Color color) {
			_colorGrid=color;
		}

		@Override
		public Color initialColor() {
			return _dm.accessPreferences().accessCreateMap().getColorGrid();
		}
	}

	private class CanvasColorUpdater
	implements CreateImageBasedMapWRP.MapColorArea.ColorApplicator
	{
		@Override
		public void applyColor(Color color) {
			_colorCanvas=color;
		}

		@Override
		public Color initialColor() {
			return _dm.accessPreferences().accessCreateMap().getColorCanvas();
		}
	}

	private class MaskColorUpdater
	implements CreateImageBasedMapWRP.MapColorArea.ColorApplicator
	{
		@Override
		public void applyColor(Color color) {
			_colorMask=color;
		}

		@Override
		public Color initialColor() {
			return _dm.accessPreferences().accessCreateMap().getColorMask();
		}
	}
}

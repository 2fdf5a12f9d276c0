/*
 * Modal dialog that turns an image into a new map. The name starts at a fixed default, while
 * module, pixels per square, colors and easy fog-of-war start from the create-map preferences; any
 * edit of the pixels field recomputes the size label. On OK the fields are checked, a DMMapModel
 * is built and the choices are saved back to preferences. AttachImageTask then crops the image to
 * whole squares, writes and imports it, adds it as a floor image, closes the dialog and hands the
 * map to CreateMapTask. Cancel reopens the create-map chooser.
 */
package com.calsatro.d20.dm.console;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.common.map.scaling.AutoScalingImage;
import com.calsatro.d20.common.util.D20ImageUtil;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.CreateMapTask;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.instrument.fow.MapFlooder;
import com.calsatro.d20.dm.options.D20PreferenceModel_CreateMap;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;
import com.calsatro.d20.dm.portable.ImageImportUtil;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.event.ContentChangedAdapter;
import com.sengent.jadvanced.graphics.JAdvImageFactory;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Builds a map over an image: the image's pixels per square lay the grid over it and give the
 * map's size in squares. The image is stored as a floor image and spans the whole map.
 */
public class CreateImageBasedMapWRP
extends D20OKCancelReadyPanel
{
	private final DM _dm;
	private final Image _img;
	private final String _source;
	/**
	 * Read once in the constructor and used for both the size label and the map size.
	 */
	private final int _imgW, _imgH;

	private JTextField _textName, _textModule, _textPPS;
	private JLabel _labelSize;
	private JCheckBox _checkEasyFoW;
	private MapColorArea _areaColor;
	/**
	 * Covers the form while AttachImageTask runs, and is where that task shows its errors.
	 */
	private BlockerView _blocker;
	/**
	 * Set only through the ColorApplicator callbacks; on OK they go onto the map and into the
	 * preferences.
	 */
	private Color _colorGrid, _colorCanvas, _colorMask;

	/**
	 * @param source how the image was had, one of CreateMapWRP's toggles; it titles the dialog
	 * @throws UserVisibleException when there is no image, as with an empty clipboard
	 */
	public CreateImageBasedMapWRP(DM dm, Image img, String source)
	throws UserVisibleException{
		// Checked before anything else, so no field is set and no content is built when the image
		// is missing.
		if(null==img)
			throw new UserVisibleException("No image found "+source);
		_dm=dm;
		_img=img;
		_source=source;
		_imgW=img.getWidth(null);
		_imgH=img.getHeight(null);
		buildContent();
	}

	private void buildContent(){
		// Everything but the name comes from the last map created.
		D20PreferenceModel_CreateMap memory=_dm.accessPreferences().accessCreateMap();

		// The name always starts at the preference model's default new-map name, not the last name
		// used.
		_textName=D20LF.T.field(D20PreferenceModel_CreateMap.NEW_NAME, CreateMapWRP.FF);
		_textModule=D20LF.T.field(memory.getModule(), CreateMapWRP.FF);
		_textPPS=D20LF.T.fieldNonNegInt(Integer.toString(memory.getPixelsPerSquare()), CreateMapWRP.FF);
		// Every edit of the pixels field, valid or not, reruns updateSize so that the label
		// follows the text.
		_textPPS.getDocument().addDocumentListener(new ContentChangedAdapter(){
			@Override
			protected void recognizeChange(){
				updateSize();
			}
		});
		_labelSize=D20LF.L.labelCommon("");
		_checkEasyFoW=MapFlooder.buildFloodControl();
		_checkEasyFoW.setSelected(memory.isEasyFoW());
		// Building the area calls each updater's initialColor and then applyColor, so the three
		// color fields are set from preferences before the dialog shows.
		_areaColor=new MapColorArea(new GridColorUpdater(), new CanvasColorUpdater(), new MaskColorUpdater());

		JComponent areaPPS=Box.createHorizontalBox();
		areaPPS.add(_textPPS);
		areaPPS.add(Box.createHorizontalStrut(4));
		areaPPS.add(_labelSize);
		areaPPS.add(Box.createHorizontalStrut(2));
		areaPPS.add(_checkEasyFoW);

		String[] headers={"Name","Module","Pixels/Square","Colors"};
		JComponent[] wests=new JComponent[headers.length];
		for(int i=0;i<wests.length;i++)
			wests[i]=D20LF.L.labelCommonRight(headers[i]);
		// Kept in the order of headers, one content per header.
		JComponent[] contents={
			_textName,
			_textModule,
			PanelFactory.newHuggingPanelW(areaPPS),
			PanelFactory.newHuggingPanelW(_areaColor)};

		JComponent area=D20LF.Pnl.labeled(wests, contents);
		area.setBorder(D20LF.Brdr.padded(4));
		// The labeled form is wrapped in the blocker that the image task uses to cover it.
		_blocker=D20LF.Spcl.blocker(area);

		setLayout(new BorderLayout());
		add(_blocker, BorderLayout.CENTER);

		// Fills the size label once for the remembered pixels per square; the listener fires only
		// on later edits.
		updateSize();
		setInitialFocusComponent(_textName);
		setResizable(true);
		setModal(true);
	}

	@Override
	public String getTitle() {
		return "Create Map "+_source;
	}

	/**
	 * The image's size and the map size in whole squares it gives, or nothing while the pixels per
	 * square are no valid number.
	 */
	private void updateSize(){
		try{
			Dimension size=resolveMapSize();
			_labelSize.setText(_imgW+"x"+_imgH+" px = "+size.width+"x"+size.height+" squares ");
		}catch(UserVisibleException uve){
			_labelSize.setText(_imgW+"x"+_imgH+" px ");
		}
	}

	private int resolvePPS()
	throws UserVisibleException{
		try{
			// Surrounding whitespace is ignored. Empty or non-numeric text yields the "please
			// specify" message, and 0 or less yields the "> 0" message.
			int pps=Integer.parseInt(_textPPS.getText().trim());
			if(pps<1)
				throw new UserVisibleException("Pixels per Square must be > 0");
			return pps;
		}catch(NumberFormatException nfe){
			throw new UserVisibleException("Please specify the Pixels per Square of the image");
		}
	}

	/**
	 * Whole squares of the image, at least one and at most 2048 per side; a part square at the
	 * right or bottom edge is left off the map.
	 */
	private Dimension resolveMapSize()
	throws UserVisibleException{
		int pps=resolvePPS();
		// Integer division drops the part square. For example, a 1000x700 image at 64 pixels per
		// square gives 15x10 squares, and an image 40 px wide at 64 still gives 1.
		int w=Math.max(1, _imgW/pps);
		int h=Math.max(1, _imgH/pps);
		// This check comes after the minimum of one, so only a pixels per square that is too small
		// is refused.
		if(w>D20PreferenceModel_CreateMap.MAX_DIM || h>D20PreferenceModel_CreateMap.MAX_DIM)
			throw new UserVisibleException("The map may be at most "+D20PreferenceModel_CreateMap.MAX_DIM+" squares wide and high; please raise the Pixels per Square");
		return new Dimension(w, h);
	}

	/**
	 * Checks name, module and size first; the map is then built, its image written and attached,
	 * and the map stored, off the event thread.
	 */
	@Override
	public void recognizePressedOK()
	throws UserVisibleException{
		final String name=_textName.getText().trim();
		// Each failed check focuses its own field before throwing, so the user lands on it.
		if(name.length()==0){
			_textName.requestFocus();
			throw new UserVisibleException("Map must have a name.");
		}
		final String module=_textModule.getText().trim();
		if(module.length()==0){
			_textModule.requestFocus();
			throw new UserVisibleException("You must specify a folder name.");
		}
		final Dimension mapSize;
		// A bad size also moves focus to the pixels field, then rethrows the same message.
		try{
			mapSize=resolveMapSize();
		}catch(UserVisibleException uve){
			_textPPS.requestFocus();
			throw uve;
		}
		// This cannot fail here, since resolveMapSize has just parsed the same text.
		final int pps=resolvePPS();
		final boolean flood=_checkEasyFoW.isSelected();

		final DMMapModel map=new DMMapModel(name, module, mapSize);
		// These are the colors last applied by the swatches, or the initial ones if none was
		// chosen.
		map.setGridColor(_colorGrid);
		map.setCanvasColor(_colorCanvas);
		map.setMaskColor(_colorMask);
		if(flood)
			map.establishEasyFOW();

		final D20PreferencesModel_DM prefs=_dm.accessPreferences();
		{
			// Preferences are written and saved before the image task starts, so the next dialog
			// opens with these values even if storing the image fails.
			D20PreferenceModel_CreateMap memory=prefs.accessCreateMap();
			memory.setModule(module);
			memory.setPixelsPerSquare(pps);
			memory.setColorGrid(_colorGrid);
			memory.setColorCanvas(_colorCanvas);
			memory.setColorMask(_colorMask);
			memory.setEasyFoW(flood);
		}
		_dm.savePreferences();

		// OK stays disabled while the task runs; the task enables it again only when storing
		// fails.
		setEnabled_OK(false);
		// The task's constructor starts its own worker thread. A format name that JPG does not
		// match falls back to PNG.
		new AttachImageTask(map, name, module, pps, mapSize, resolveFormat(prefs.accessCreateMap().getImageFormat()));
		// The task closes the dialog once the image is stored.
		haltOKRecognition();
	}

	private static D20ImageUtil.Format resolveFormat(String name){
		// Only a name that JPG matches picks JPG; every other name gives PNG.
		return D20ImageUtil.Format.JPG.matches(name) ? D20ImageUtil.Format.JPG : D20ImageUtil.Format.PNG;
	}

	private class AttachImageTask extends BlockerControl {
		private final DMMapModel _map;
		private final String _name, _module;
		private final int _pps;
		private final Dimension _mapSize;
		private final D20ImageUtil.Format _format;

		AttachImageTask(DMMapModel map, String name, String module, int pps, Dimension mapSize, D20ImageUtil.Format format){
			// The task uses the dialog's own blocker, so only this form is covered while the image
			// is stored.
			super(AttachImageTask.class, "Storing Map image...", _blocker);
			_map=map;
			_name=name;
			_module=module;
			_pps=pps;
			_mapSize=mapSize;
			_format=format;
			startThread();
		}

		@Override
		protected void work(){
			try{
				// Only the whole squares of the image are kept, so the grid lies on the image's own.
				ImageImportUtil util=new ImageImportUtil(_dm, "FLR", _name, _module, _format.asExtensionWithDot());
				util.resolve();
				// The canvas is exactly the map's squares times pixels per square, so drawing the
				// source at the origin crops any part square at the right and bottom. For example,
				// 1000x700 at 64 gives a 960x640 canvas.
				BufferedImage img=JAdvImageFactory.newImageARGB(_mapSize.width*_pps, _mapSize.height*_pps);
				Graphics2D g2=img.createGraphics();
				g2.drawImage(_img, 0, 0, CreateImageBasedMapWRP.this);
				g2.dispose();
				D20ImageUtil.writeToFile(util.getFile(), img, CreateImageBasedMapWRP.this, _format);
				// The id returned by the import is the tile that the auto scaling image refers to.
				short tileId=util.importCategoryImage();

				// The image spans the whole map, measured in squares.
				AutoScalingImage asi=new AutoScalingImage(tileId, new Rectangle(0, 0, _mapSize.width, _mapSize.height), "Map Floor", true, false);
				_map.accessBundle_AutoScalingImage().addASI(asi);

				// The dialog closes before CreateMapTask starts, and that task blocks the
				// application's view instead of this one.
				disposeWindow();
				new CreateMapTask(_dm, _map, _dm.accessAppBlockerView());
			}catch(Exception e){
				LoggingManager.warn(CreateImageBasedMapWRP.class, "Failed to store the map image", e);
				D20LF.Dlg.showError(_blocker, "Failed to store the Map image", e);
				setEnabled_OK(true);
			}
		}
	}

	@Override
	protected void recognizePressedCancel() {
		// The chooser reopens over the owner of this dialog, which is closing.
		final Window activeWindow = SwingUtilities.getWindowAncestor(this);
		final Component anchor = activeWindow.getOwner();
		// Deferred so that the chooser opens only after this dialog's cancel handling has
		// finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new CreateMapWRP(_dm).showDialog(anchor);
			}
		});
	}

	/**
	 * Each updater only records its color, and initialColor reads the remembered color from
	 * preferences.
	 */
	private class GridColorUpdater
	implements MapColorArea.ColorApplicator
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
	implements MapColorArea.ColorApplicator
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
	implements MapColorArea.ColorApplicator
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

	/**
	 * One swatch button each for the grid, canvas and mask colors of a new map. Each applicator is
	 * given its initial color at once, then every color chosen.
	 */
	@SuppressWarnings("serial")
	public static class MapColorArea
	extends JComponent
	{
		/**
		 * Receives the colors of one swatch.
		 */
		public interface ColorApplicator {
			void applyColor(Color color);

			Color initialColor();
		}

		public MapColorArea(ColorApplicator grid, ColorApplicator canvas, ColorApplicator mask){
			setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
			add(buildSwatch("Grid", grid));
			add(buildSwatch("Canvas", canvas));
			add(buildSwatch("Mask", mask));
		}

		private JButton buildSwatch(String name, ColorApplicator applicator){
			SwatchAction action=new SwatchAction(name, applicator);
			JButton button=LAF.Button.common(action);
			// The action needs its button before apply runs, because apply sets the button's icon.
			action._button=button;
			// Applying the initial color here is what first fills the dialog's color fields.
			action.apply(applicator.initialColor());
			return button;
		}

		private static class SwatchAction
		extends AbstractAction
		{
			private final String _name;
			private final ColorApplicator _applicator;
			private JButton _button;
			/**
			 * The last color applied, offered as the starting choice in the chooser.
			 */
			private Color _color;

			private SwatchAction(String name, ColorApplicator applicator){
				super(name);
				_name=name;
				_applicator=applicator;
			}

			private void apply(Color color){
				_color=color;
				_applicator.applyColor(color);
				// The icon is a 12 by 12 square filled with the color.
				_button.setIcon(new ImageIcon(JAdvImageFactory.newFilled(12, 12, color)));
			}

			@Override
			public void actionPerformed(ActionEvent ae){
				Color color=JColorChooser.showDialog(_button, "Choose "+_name+" Color", _color);
				// A closed or cancelled chooser returns null and leaves the color as it was.
				if(null!=color)
					apply(color);
			}
		}
	}
}

/*
 * Game console for placing area templates on the map. Its upper panel has size combos for each
 * shape and a color and opacity picker. Each create button builds a MapTemplate from the chosen
 * size, the stored color and alpha preferences, and the name of any creature under the mouse. It
 * then gives a matching placement mode to the one shared template instrument. Activation installs
 * that instrument in the map console view and deactivation dismisses it. Below the controls, a
 * scrolling list shows each actionable template on the current map with an editable name, and
 * updateTemplates rebuilds that list.
 */
package com.calsatro.d20.common.console;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.lf.D20TintPanel;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.template.MapTemplateCommands;
import com.calsatro.d20.common.map.template.TemplateMode_Box;
import com.calsatro.d20.common.map.template.TemplateMode_Burst;
import com.calsatro.d20.common.map.template.TemplateMode_Cone;
import com.calsatro.d20.common.map.template.TemplateMode_Line;
import com.calsatro.d20.dm.console.Console_Abstract_Game;
import com.calsatro.lf.mainmenu.MainMenu;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.ScrollPaneConstants;

public class Console_MapTemplate extends Console_Abstract_Game{

	private final AbstractApp _app;
	/**
	 * Shared by every create action; each click replaces its mode with a new placement mode for a
	 * fresh template.
	 */
	private final MapInstrument_Template _instrument;
	private final MapTemplateCommands _commands;

	/**
	 * Number of entries in each unit combo; the entry at index i stands for i+1 squares.
	 */
	private int _max;
	private int _step;
	
	public Console_MapTemplate(AbstractApp app, MapTemplateCommands commands) {
		_app = app;
		_commands = commands;
		_instrument = new MapInstrument_Template(app, commands);
		
		// Both values come from rule fields. Any failure, such as a missing field, a null or a
		// non-Integer value, sets both to the defaults of step 1 and 40 entries, even when the
		// first read had already worked.
		try {
			_step = ((Integer)Rules.getInstance().getFieldValue("Rules.Template.TEMPLATE_STEP")).intValue();
			_max = ((Integer)Rules.getInstance().getFieldValue("Rules.Template.TEMPLATE_MAX_UNITS")).intValue();
		}
		catch (Exception e) {
			_step = 1;
			_max = 40;
		}
			
		
	}
	
	/**
	 * Rebuilds the list of the console registered under "Game Tools" from the map now shown in the
	 * map view. It does that only when the app has a main menu, and it returns true either way.
	 */
	public static boolean updateIfActiveConsole(AbstractApp app){
		MainMenu menu = app.accessMenu();
		if(null != menu){
			Console_MapTemplate console = menu.accessTools("Game Tools").accessConsole(Console_MapTemplate.class);
			console.updateTemplates(app.accessMapView().accessMap());
		}
		return true;
	}
	
	public MapTemplateCommands accessCommands(){ return _commands; }

	private JComboBox _comboBurst;
	private JComboBox _comboSquareBurst;
	private JComboBox _comboSquareBlast;
	private JComboBox _comboBoxWidth;
	private JComboBox _comboBoxHeight;
	private JComboBox _comboLine;
	private JComboBox _comboLineWidth;
	private JComboBox _comboCone;
	
	/**
	 * Opacity choices in percent; ChangeAlphaAction turns the chosen one into a 0 to 255 alpha.
	 */
	private final Integer[] OPACITIES = new Integer[]{
		new Integer(25), new Integer(50), new Integer(75), new Integer(100)
	};
	
	private D20TintPanel _panelColor;
	/**
	 * Holds the size rows and the color row. refreshUnits revalidates it, so it must exist before
	 * refreshUnits runs.
	 */
	private JComponent _areaConsole;
	/**
	 * Stays null until the content is built, and updateTemplates does nothing while it is null.
	 */
	private JComponent _areaTemplates;

	/**
	 * Builds the size controls on top and the scrolling template list below. The list box must
	 * exist before the updateTemplates call at the end, which fills it.
	 */
	protected JComponent buildContent_Initial(){
		this._areaTemplates = Box.createVerticalBox();
		_areaTemplates.setBorder(D20LF.Brdr.padded(2));
		JScrollPane sPane = LAF.Area.sPane(PanelFactory.newHuggingPanelN(_areaTemplates),ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		sPane.setBorder(BorderFactory.createLoweredBevelBorder());
		

		JPanel area = PanelFactory.newClearPanel(new BorderLayout(0,4));
		area.add(buildContent_North(), BorderLayout.NORTH);
		area.add(sPane, BorderLayout.CENTER);
		area.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
		
		updateTemplates(_app.accessMapView().accessMap());
		return area;
	}
	
	/**
	 * Builds one row per shape, each with its size combos and an OK button bound to the matching
	 * create action, then adds the color row.
	 */
	private JComponent buildContent_North(){
		this._comboBurst = D20LF.Spcl.combo();
		
		this._areaConsole = Box.createVerticalBox();
		this._areaConsole.add(D20LF.Pnl.stackRight(	//UNITS
			label("Burst"),
			new JComponent[]{
				_comboBurst, LAF.Button.ok(new CreateBurstAction())
			},2	
		));
		_areaConsole.add(Box.createVerticalStrut(4));
		this._comboLine = D20LF.Spcl.combo();
		this._comboLineWidth = D20LF.Spcl.combo();
		_areaConsole.add(D20LF.Pnl.stackRight(	//UNITS
			label("Line"),
			new JComponent[]{
				_comboLine, _comboLineWidth, LAF.Button.ok(new CreateLineAction())
			},2	
		));
		_areaConsole.add(Box.createVerticalStrut(4));
		this._comboCone = D20LF.Spcl.combo();
		_areaConsole.add(D20LF.Pnl.stackRight(	//UNITS
			label("Cone"),
			new JComponent[]{
				_comboCone, LAF.Button.ok(new CreateConeAction())
			},2	
		));
		_areaConsole.add(Box.createVerticalStrut(4));
		this._comboBoxWidth = D20LF.Spcl.combo();
		this._comboBoxHeight = D20LF.Spcl.combo();
		_areaConsole.add(D20LF.Pnl.stackRight(	//UNITS
			label("Box"),
			new JComponent[]{
				_comboBoxWidth, _comboBoxHeight, LAF.Button.ok(new CreateBoxAction())
			},2	
		));
		_areaConsole.add(Box.createVerticalStrut(4));
		// Square burst entries carry ids 1 to 15; the create action turns an id into a size
		// through idToSquares.
		SquareBurstValue[] squareBurstItems = new SquareBurstValue[15];
		for (int i=0; i < squareBurstItems.length; i++)
			squareBurstItems[i] = new SquareBurstValue(i+1, _app);
		this._comboSquareBurst = D20LF.Spcl.combo(squareBurstItems);
		_areaConsole.add(D20LF.Pnl.stackRight(
			label("Square Burst"),
			new JComponent[]{
				_comboSquareBurst, LAF.Button.ok(new CreateSquareBurstAction())
			},2
		));
		_areaConsole.add(Box.createVerticalStrut(4));
		// Square blast entries carry ids 3 to 17 (i+3 for i from 0 to 14), and the create action
		// uses the id itself as the side length.
		SquareBlastValue[] squareBlastItems = new SquareBlastValue[15];
		for (int i=0; i < squareBlastItems.length; i++)
			squareBlastItems[i] = new SquareBlastValue(i+3, _app);
		this._comboSquareBlast = D20LF.Spcl.combo(squareBlastItems);
		_areaConsole.add(D20LF.Pnl.stackRight(
			label("Square Blast"),
			new JComponent[]{
				_comboSquareBlast, LAF.Button.ok(new CreateSquareBlastAction())
			},2
		));
		
		PanelFactory.fixWidth(_comboBurst,50);
		PanelFactory.matchSize(new JComponent[]{
			_comboBurst, _comboCone, _comboBoxWidth, _comboBoxHeight, _comboLine, _comboLineWidth
		});
		PanelFactory.fixWidth(this._comboSquareBurst, 150);
		PanelFactory.matchSize(new JComponent[]{_comboSquareBurst, _comboSquareBlast});

		
		// Must run before the selections below, because setSelectedIndex throws
		// IllegalArgumentException for an index past the end. The index 3 defaults therefore need
		// _max to be at least 4.
		refreshUnits();
		
		// Defaults by index, where index n means n+1 squares: burst, line and cone are 4, line
		// width is 1, and the box is 3 by 3.
		_comboBurst.setSelectedIndex(3);
		_comboLine.setSelectedIndex(3);
		_comboLineWidth.setSelectedIndex(0);
		_comboCone.setSelectedIndex(3);
		_comboBoxWidth.setSelectedIndex(2);
		_comboBoxHeight.setSelectedIndex(2);
		
		_areaConsole.add(Box.createVerticalStrut(8));
		_areaConsole.add(buildContent_ColorChooser());
		
		_areaConsole.setBorder(D20LF.Brdr.padded(0,2,0,2));
		PanelFactory.fixWidth(_areaConsole, 164);
		return _areaConsole;
	}
	
	
	
	/**
	 * Color row: a swatch that opens the color chooser, and an opacity combo whose changes go
	 * straight into the preferences.
	 */
	protected JComponent buildContent_ColorChooser(){
		this._panelColor = new D20TintPanel();
		if(_app.showTooltips())
			_panelColor.setToolTipText("Click here to change the color of the new template");
		// Paints the swatch from the stored preferences, so they must already hold a Color and an
		// Integer alpha.
		updateColor();
		_panelColor.setCursor(new Cursor(Cursor.HAND_CURSOR));
		// Ties ChangeColorAction to the swatch, which the tooltip invites the user to click.
		new ButtonMimicAdapter(_panelColor, new ChangeColorAction());
		
		JComboBox comboAlphas = D20LF.Spcl.combo(OPACITIES);
		comboAlphas.addActionListener(new ChangeAlphaAction());
		
		JPanel area = PanelFactory.newClearPanel(new BorderLayout(4,0));
		area.add(label("Color "),BorderLayout.WEST);
		area.add(_panelColor,BorderLayout.CENTER);
		area.add(comboAlphas,BorderLayout.EAST);
		
		return area;
	}
	
	private JLabel label(String text){
		return D20LF.L.labelCommon(text, SwingConstants.LEFT, 14);
	}
	
	
	/**
	 * Builds a burst whose vector x is the radius in squares, not multiplied by the grid scale.
	 * Its name reads, for example, " Ogre's " + rendered radius + " Burst", or starts with just
	 * the single space when no creature is under the mouse.
	 */
	private class CreateBurstAction extends AbstractAction{
		

		private CreateBurstAction(){
			// Reading the static _name here is allowed because an inner class may only hold static
			// fields that are compile-time constants.
			super(_name);
		}
		
		public void actionPerformed(ActionEvent ae){			
			MapTemplate template = new MapTemplate();
			template.setColor(D20LF.C.withAlpha(getColor(),getAlpha()));
			// Null when the combo has no selection.
			ValueWithUnit radius = accessValue(_comboBurst);			
			template.setVector(new Point(radius.getValueInSquares(),0));
			template.setMode(MapTemplate.Modes.BURST);
			String cname=" ";
			if ((_app.getUnderMouseCreature())!=null) {
				cname += _app.getUnderMouseCreature().getName()+"'s ";
			}
			template.setName(cname + radius.getRenderedValue()+" "+_name);
			_instrument.assignMode(new TemplateMode_Burst(_instrument, template));
		}
		
		private static final String _name = "Burst";
		
	}
	

	/**
	 * Placed as a box: each side is idToSquares() of the chosen id times the grid scale, and the
	 * name ends with the id, not with a formatted size.
	 */
	private class CreateSquareBurstAction extends AbstractAction {
		
		private CreateSquareBurstAction() {
			super(_name);
		}

		public void actionPerformed(ActionEvent ae) {
			MapTemplate template = new MapTemplate();
			template.setColor(D20LF.C.withAlpha(getColor(),getAlpha()));
			SquareBurstValue value = (SquareBurstValue) _comboSquareBurst.getSelectedItem();
			int squares = value.idToSquares()*_app.accessMapView().getGridScale();
			template.setVector(new Point(squares,squares));
			template.setMode(MapTemplate.Modes.BOX);
			String cname=" ";
			if ((_app.getUnderMouseCreature())!=null) {
				cname += _app.getUnderMouseCreature().getName()+"'s ";
			}
			template.setName(cname + _name+" "+value._id);
			_instrument.assignMode(new TemplateMode_Box(_instrument, template));
		}
	
		private static final String _name = "Square Burst";
		
	}
	
	private class CreateSquareBlastAction extends AbstractAction {
	
		private CreateSquareBlastAction() {
			super(_name);
		}
	
		public void actionPerformed(ActionEvent ae) { 
			MapTemplate template = new MapTemplate();
			template.setColor(D20LF.C.withAlpha(getColor(),getAlpha()));
			SquareBlastValue value = (SquareBlastValue) _comboSquareBlast.getSelectedItem();
			// Example: id 5 with a grid scale of 5 gives a vector of (25, 25).
			int squares = value._id*_app.accessMapView().getGridScale();
			template.setVector(new Point(squares,squares));
			template.setMode(MapTemplate.Modes.BOX);
			String cname=" ";
			if ((_app.getUnderMouseCreature())!=null) {
				cname += _app.getUnderMouseCreature().getName()+"'s ";
			}
			template.setName(cname + _name+" "+value._id);
			_instrument.assignMode(new TemplateMode_Box(_instrument, template));
		}
	
		private static final String _name = "Square Blast";
		
	}
	
	/**
	 * Casts the selected item. It returns null when nothing is selected and throws
	 * ClassCastException for a combo whose items are not ValueWithUnit.
	 */
	private ValueWithUnit accessValue(JComboBox combo){
		return (ValueWithUnit)combo.getSelectedItem();
	}
	
	private class CreateBoxAction extends AbstractAction{
		

		private CreateBoxAction(){
			super(_name);
		}
		
		public void actionPerformed(ActionEvent ae){			
			MapTemplate template = new MapTemplate();
			template.setColor(D20LF.C.withAlpha(getColor(),getAlpha()));
			ValueWithUnit w = accessValue(_comboBoxWidth);
			ValueWithUnit h = accessValue(_comboBoxHeight);
			
			// Both sides are multiplied by the grid scale: 3 by 2 with a scale of 5 gives the
			// vector (15, 10).
			template.setVector(new Point(w.getValueInSquares()*_app.accessMapView().getGridScale(),h.getValueInSquares()*_app.accessMapView().getGridScale()));
			template.setMode(MapTemplate.Modes.BOX);			
			String cname=" ";
			if ((_app.getUnderMouseCreature())!=null) {
				cname += _app.getUnderMouseCreature().getName()+"'s ";
			}			
			template.setName(cname  + w.getRenderedValue()+"x"+h.getRenderedValue()+" "+_name);			
			_instrument.assignMode(new TemplateMode_Box(_instrument, template));
		}
		
		private static final String _name = "Box";
		
	}
	
	private class CreateLineAction extends AbstractAction{
		

		private CreateLineAction(){
			super(_name);
		}
		
		public void actionPerformed(ActionEvent ae){			
			MapTemplate template = new MapTemplate();
			template.setColor(D20LF.C.withAlpha(getColor(),getAlpha()));
			ValueWithUnit length = accessValue(_comboLine);
			ValueWithUnit width = accessValue(_comboLineWidth);
			// Length goes into the vector's x and width into a separate field, both as plain
			// square counts.
			template.setVector(new Point(length.getValueInSquares(),0));
			template.setWidth(width.getValueInSquares());
			template.setMode(MapTemplate.Modes.LINE);
			String cname=" ";
			if ((_app.getUnderMouseCreature())!=null) {
				cname += _app.getUnderMouseCreature().getName()+"'s ";
			}
			template.setName(cname + length.getRenderedValue()+" "+_name);
			_instrument.assignMode(new TemplateMode_Line(_instrument, template));
		}
		
		private static final String _name = "Line";
		
	}
	
	private class CreateConeAction extends AbstractAction{
		

		private CreateConeAction(){
			super(_name);
		}
		
		public void actionPerformed(ActionEvent ae){			
			MapTemplate template = new MapTemplate();
			template.setColor(D20LF.C.withAlpha(getColor(),getAlpha()));
			ValueWithUnit radius = accessValue(_comboCone);
			// As in the burst, the radius lies along x and is not multiplied by the grid scale.
			template.setVector(new Point(radius.getValueInSquares(),0));
			template.setMode(MapTemplate.Modes.CONE);
			String cname=" ";
			if ((_app.getUnderMouseCreature())!=null) {
				cname += _app.getUnderMouseCreature().getName()+"'s ";
			}
			template.setName(cname  + radius.getRenderedValue()+" "+_name);
			_instrument.assignMode(new TemplateMode_Cone(_instrument, template));
		}
		
		private static final String _name = "Cone";
		
	}
	
	/**
	 * Reads color and alpha from the preferences, so any change must be stored before this is
	 * called.
	 */
	private void updateColor(){
		_panelColor.assignColor(getColor(), getAlpha());
	}
	
	private class ChangeAlphaAction extends AbstractAction{
		
		public void actionPerformed(ActionEvent ae){
			JComboBox comboAlphas = (JComboBox)ae.getSource();
			int percentage = ((Integer)comboAlphas.getSelectedItem()).intValue();
			// Float math then truncation: 25 gives 63.75, stored as 63; 50 gives 127; 75 gives
			// 191; 100 gives 255.
			setAlpha((int)(255*percentage/100f));
			
			updateColor();
		}
		
		
	}

	private class ChangeColorAction extends AbstractAction{
		
		public void actionPerformed(ActionEvent ae){
			// The chooser opens on the stored color.
			final JColorChooser chooser = new JColorChooser(getColor());
			// The dialog is modal, and the color is read and stored only when OK is pressed.
			JDialog dialog = JColorChooser.createDialog(getView(), "Choose Template Color", true, chooser, new AbstractAction(){
				public void actionPerformed(ActionEvent e){
					setColor(chooser.getColor());
					updateColor();
				}
			}, null);
			dialog.setVisible(true);
		}
	}
	
	
	@Override
	public String getName(){
		return "Map Template";
	}
	
		
	/**
	 * Clears the list and adds a TemplateView for each template that accessCommands() reports as
	 * actionable. It then relays out and repaints the view if it exists. Before the content is
	 * built this does nothing, and a null map leaves the list empty.
	 */
	public void updateTemplates(GenericMapModel map) {
		if(null == _areaTemplates)
			return;
		_areaTemplates.removeAll();
		
		if(map != null){
			Iterator iterator = map.getTemplates().iterator();
			while(iterator.hasNext()){
				MapTemplate template = (MapTemplate)iterator.next();
				if(accessCommands().isActionable(template)){
					_areaTemplates.add(new TemplateView(template));
					// A spacer is added whenever another template follows in the map's list,
					// whether or not that template will be shown.
					if(iterator.hasNext())
						_areaTemplates.add(Box.createVerticalStrut(2));
				}
			}
		}
		
		if(isViewValid()){
			JComponent view = getView();
			view.validate();
			view.repaint();
		}
	}
	
	/**
	 * One row per template: a 16-pixel-wide swatch in the template's color, a name field and, for
	 * actionable templates, a delete button.
	 */
	private class TemplateView extends JComponent{
		
		private final MapTemplate _template;
	
		private TemplateView(MapTemplate template){
			this._template = template;
			
			setLayout(new BorderLayout(4,0));
			D20TintPanel tint = new D20TintPanel(template.getColor());
			PanelFactory.fixWidth(tint,16);
			add(tint, BorderLayout.WEST);
			String name = _template.getName();
			final JTextField nameField = new JTextField(name);
			// Every insert or removal writes the field's full text into the template at once, so
			// there is no save step. The next rebuild reads the name back from the template.
			DocumentListener dl = new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {updateFieldState();}
				public void removeUpdate(DocumentEvent e) {updateFieldState();}
				public void changedUpdate(DocumentEvent e) {updateFieldState();}
				protected void updateFieldState() {
					_template.setName(nameField.getText());
				}
			};
			nameField.getDocument().addDocumentListener(dl);
			nameField.setEditable(true);
			add(nameField,BorderLayout.CENTER);
			if(_commands.isActionable(_template))
				add(LAF.Button.cancel(new DeleteAction()),BorderLayout.EAST);
		}
		
		private class EditAction extends AbstractAction{
			public void actionPerformed(ActionEvent ae){
				updateTemplates(_app.accessMapView().accessMap());
			}
		}
		
		private class DeleteAction extends AbstractAction{
			public void actionPerformed(ActionEvent ae){
				// Deletes through the commands object, then rebuilds the whole list, which drops
				// this row.
				accessCommands().deleteTemplate(_template);
				updateTemplates(_app.accessMapView().accessMap());
			}
		}
	}
	
	/**
	 * Rebuilds the list, installs the shared instrument in the map console view, and rebuilds the
	 * unit combos so their labels follow the current grid scale and unit format. refreshUnits uses
	 * _areaConsole, so the content must have been built first.
	 */
	@Override
	public void activate(){
		updateTemplates(_app.accessMapView().accessMap());
		_app.accessMapConsoleView().assignInstrument(_instrument);
		
		refreshUnits();
	}

	/**
	 * Refills all six size combos with _max entries, keeping each prior selection where the new
	 * model has an equal item.
	 */
	private void refreshUnits() {
		refreshCombo(_comboBurst, convertToUnits(_max));
		refreshCombo(_comboLine, convertToUnits(_max));
		refreshCombo(_comboLineWidth, convertToUnits(_max));
		refreshCombo(_comboCone, convertToUnits(_max));
		refreshCombo(_comboBoxWidth, convertToUnits(_max));
		refreshCombo(_comboBoxHeight, convertToUnits(_max));
		
		_areaConsole.validate();
		_areaConsole.repaint();
	}

	private void refreshCombo(JComboBox combo, ValueWithUnit[] items) {
		// JComboBox.setSelectedItem selects only an item in the new model that equals this one. If
		// none is equal, the first item, which DefaultComboBoxModel selects on creation, stays
		// selected. A null prior is not reselected.
		Object prior = combo.getSelectedItem();
		
		combo.setModel(new DefaultComboBoxModel<ValueWithUnit>(items));
		if(null != prior)
			combo.setSelectedItem(prior);
		combo.invalidate();
	}

	private ValueWithUnit[] convertToUnits(int max) {
		return getValueWithUnits(_app, max);
	}

	/**
	 * Entry i holds the value i+1 and a label that abstractApp formats from value times the grid
	 * scale. That scale comes from the map view reached through Rules, not through abstractApp.
	 * Example: max 40 with a scale of 5 gives labels for 5 up to 200. A max of 0 gives an empty
	 * array, and a negative max throws NegativeArraySizeException.
	 */
	public static ValueWithUnit[] getValueWithUnits(AbstractApp abstractApp, int max) {
		ValueWithUnit[] items = new ValueWithUnit[max];
		
		for (int i = 0; i < max; i++) {
			int value = (i + 1);
			items[i] = new ValueWithUnit(value, abstractApp.formatUnits(value * Rules.getInstance().getAbstractApp().accessMapView().getGridScale()));
		}
		
		return items;
	}

	private ValueWithUnit[] convertToUnits(int[] values) {
		ValueWithUnit[] items = new ValueWithUnit[values.length];
		
		for (int i = 0; i < items.length; i++)
			items[i] = new ValueWithUnit(values[i], _app.formatUnits(values[i]));
		
		return items;
	}

	@Override
	public void deactivate(){
		// Removes this console's instrument from the map console view when the console is left.
		_app.accessMapConsoleView().dismissCurrentInstrument(_instrument);
	}
	
	

	@Override
	public void reap() {
		//NOP
	}

	
	/**
	 * Alpha and color live in the application preferences, not in fields, so the swatch and every
	 * new template see the same values. The casts expect an Integer and a Color under these keys.
	 */
	private int getAlpha(){
		return ((Integer)_app.accessPreferences().accessObject("Template Alpha")).intValue();
	}
	
	private Color getColor(){
		return (Color)_app.accessPreferences().accessObject("Template Color");
	}
	
	private void setAlpha(int alpha){
		// The int is autoboxed to Integer, which matches the cast in getAlpha.
		_app.accessPreferences().assignObject("Template Alpha", alpha);
	}
	
	private void setColor(Color color){
		_app.accessPreferences().assignObject("Template Color", color);
	}

}

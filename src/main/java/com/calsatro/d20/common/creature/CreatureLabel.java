/*
 * Stores a creature label as a display mode plus custom text, and provides a Swing editor, a
 * JavaFX editor and an OK/Cancel dialog around the Swing editor. Both editors fill their combo
 * with all modes or only the first three, enable the text field only for modes whose hasText is
 * true, and copy values in through refresh and out through commit. paintLabels draws a bottom
 * label and a top label around a creature's on-screen bounds, using a font cached by cell size.
 * Each label is drawn over a translucent rounded box in a colour that contrasts with the border
 * colour.
 */
package com.calsatro.d20.common.creature;

import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.lf.HTMLTooltip;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.RoundRectangle2D;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class CreatureLabel implements Serializable {
	private static final long serialVersionUID = -8067832459280383097L;

	/**
	 * makePublic and hasText are fixed per constant; the no-argument constructor gives Off and
	 * Name public status with no text. restrict(3) relies on this declaration order, because Off,
	 * Name and Custom come first.
	 */
	public static enum Mode {

		Off,

		Name,

		Custom(true,true),

		Owner(false,true),

		Judge(false,true);

		private Mode(){
			this(true,false);
		}
		private Mode(boolean makePublic, boolean hasText){
			this.makePublic=makePublic;
			this.hasText=hasText;
		}
		public final boolean makePublic;
		public final boolean hasText;
	}

	private Mode _mode;
	
	/**
	 * Kept even when the mode has no text, so switching back to a text mode restores it.
	 */
	private String _custom;

	public CreatureLabel(){
		this(Mode.Off,"");
	}
	
	public CreatureLabel(Mode mode, String custom){
		_mode=mode;
		_custom=custom;
	}
	/**
	 * Copies the mode and the text reference from another label.
	 */
	public CreatureLabel(CreatureLabel original){
		this(original._mode,original._custom);
	}
	public Mode getMode() {
		return _mode;
	}
	public void setMode(Mode mode) {
		_mode = mode;
	}
	public String getCustom() {
		return _custom;
	}
	public void setCustom(String custom) {
		_custom = custom;
	}

	/**
	 * @param cutoff
	 * @return Subset of Modes
	 */
	private static Mode[] restrict(int cutoff){
		// Takes the first cutoff modes in declaration order; a cutoff above the number of modes
		// makes arraycopy throw.
		Mode[] restricted=new Mode[cutoff];
		System.arraycopy(Mode.values(), 0, restricted, 0, cutoff);
		return restricted;
	}

	public static class CreatureLabelView extends JComponent {
		private final JComboBox _comboMode;
		private final JTextField _textCustom;
		public CreatureLabelView() {
			this(false);
		}
		/**
		 * @param restricted - false means all modes, true means only those that should be public.
		 */
		public CreatureLabelView(boolean restricted) {
			Mode[] values=restricted?restrict(3):Mode.values();
			_comboMode=D20LF.Spcl.combo(values);
			HTMLTooltip ttip=new HTMLTooltip();
			ttip.bold(Mode.Off.toString()).append(" - No label will be shown").br();
			ttip.bold(Mode.Name.toString()).append(" - The name of this Creature will be shown to everyone").br();
			ttip.bold(Mode.Custom.toString()).append(" - The custom text will be shown to everyone").br();
			if(!restricted){
				ttip.bold(Mode.Owner.toString()).append(" - The custom text will only be shown the Creature's owner").br();
				ttip.bold(Mode.Judge.toString()).append(" - The custom will only be shown to the Judge");
			}
			_comboMode.setToolTipText(ttip.conclude());
			_textCustom=LAF.Text.field(10);
			setLayout(new BorderLayout(2,0));
			add(_comboMode,BorderLayout.WEST);
			add(_textCustom,BorderLayout.CENTER);
			// Syncs the text field's enabled state with the initial selection before the listener
			// exists; afterwards, picking a text mode also moves focus to the field.
			updateEnabled();
			_comboMode.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					if(updateEnabled())
						_textCustom.requestFocus();
				}
			});
		}
		private boolean updateEnabled(){
			// Unlike the JavaFX view, this does not check for a null selection.
			Mode mode=(Mode)_comboMode.getSelectedItem();
			_textCustom.setEnabled(mode.hasText);
			return mode.hasText;
		}
		public void refresh(CreatureLabel label) {
			_comboMode.setSelectedItem(label.getMode());
			_textCustom.setText(label.getCustom());
		}
		/**
		 * Writes into the label passed in and returns that same object.
		 */
		public CreatureLabel commit(CreatureLabel label) {
			label.setMode((Mode)_comboMode.getSelectedItem());
			label.setCustom(_textCustom.getText());
			return label;
		}
	}
	public static class CreatureLabelViewFX extends GridPane {
		private final ComboBox _comboMode;
		private final TextField _textCustom;
		public CreatureLabelViewFX() {
			this(false);
		}
		/**
		 * @param restricted - false means all modes, true means only those that should be public.
		 */
		public CreatureLabelViewFX(boolean restricted) {
			// Restricted editors offer only Off, Name and Custom.
			Mode[] values=restricted?restrict(3):Mode.values();
			_comboMode       = JFXLAF.Combo.defaultStyle();
			_comboMode.getItems().addAll(values);
			HTMLTooltip ttip=new HTMLTooltip();
			ttip.bold(Mode.Off.toString()).append(" - No label will be shown").br();
			ttip.bold(Mode.Name.toString()).append(" - The name of this Creature will be shown to everyone").br();
			ttip.bold(Mode.Custom.toString()).append(" - The custom text will be shown to everyone").br();
			if(!restricted){
				ttip.bold(Mode.Owner.toString()).append(" - The custom text will only be shown the Creature's owner").br();
				ttip.bold(Mode.Judge.toString()).append(" - The custom will only be shown to the Judge");
			}
			_comboMode.setTooltip(new Tooltip(ttip.conclude()));
			_textCustom = JFXLAF.TxtField.defaultStyle();
			
			add(_comboMode,0,0);
			add(_textCustom,1,0);
			updateEnabled();
			// Same rule as the Swing view: choosing a mode that takes text focuses the field.
			_comboMode.setOnAction(event->{if(updateEnabled()) _textCustom.requestFocus();});
		}
		private boolean updateEnabled(){
			Mode mode=(Mode)_comboMode.getSelectionModel().getSelectedItem();
			// Selection is null until an item is chosen, for example before refresh; the field is
			// then left as it is and false is returned.
			if (mode!=null) {
				_textCustom.setDisable(!mode.hasText);
				return mode.hasText;
			} else
				return false;
		}
		public void refresh(CreatureLabel label) {
			_comboMode.getSelectionModel().select(label.getMode());
			_textCustom.setText(label.getCustom());
			// Resyncs explicitly, since selecting through the selection model here is followed by
			// no direct enable update.
			updateEnabled();
		}
		public CreatureLabel commit(CreatureLabel label) {
			label.setMode((Mode)_comboMode.getSelectionModel().getSelectedItem());
			label.setCustom(_textCustom.getText());
			return label;
		}
	}
	
	/**
	 * Edits into a new label, so the one given to the constructor is never changed; the result
	 * stays null unless OK is pressed.
	 */
	public static class CreatureLabelWRP extends D20OKCancelReadyPanel {
		private final String _type;
		private CreatureLabel _result;
		private final CreatureLabelView _view;
		public CreatureLabelWRP(String type, CreatureLabel label) {
			_type=type;
			_result=null;
			_view=new CreatureLabelView();
			_view.refresh(label);
			setLayout(new BorderLayout());
			setBorder(D20LF.Brdr.padded(4));
			add(_view,BorderLayout.CENTER);
			// Focus starts in the text field when the current mode takes text, and in the combo
			// otherwise.
			setInitialFocusComponent(label.getMode().hasText? _view._textCustom: _view._comboMode);
		}
		@Override
		protected void recognizePressedOK() throws Exception {
			// Fresh label filled from the view on OK.
			_result=new CreatureLabel();
			_view.commit(_result);
		}
		public CreatureLabel getResult(){
			// Calling this after cancel throws, so callers must check isCancelled first.
			if(isCancelled())
				throw new UnsupportedOperationException("Call isCanceled instead");
			return _result;
		}
		@Override
		public String getTitle() {
			return "Edit "+_type+" Label";
		}
	}
	/**
	 * Holds at most one font, because a miss clears the map before adding the new size.
	 */
	private static Map<Integer,Font> _fonts=new HashMap<Integer,Font>();
	private static Font peekFont(int pixelsPerCell){
		// Size is one sixth of the cell size, capped at 22: 60 pixels per cell gives 10, and 200
		// gives 33, capped to 22.
		int fSize=Math.min(pixelsPerCell/6, 22);
		Integer key=Integer.valueOf(fSize);
		Font f=_fonts.get(key);
		if(null==f){
			_fonts.clear();
			f=D20LF.F.common(fSize);
			_fonts.put(key, f);
		}
		return f;
	}
	/**
	 * Bottom label is drawn first, centred 2 pixels below the bounds, and the top label 2 pixels
	 * above them. A null text returns from the whole method, so a null bottom label also
	 * suppresses the top one.
	 */
	public static void paintLabels(Graphics2D g2, Rectangle mobBounds,int pixelsPerCell, Color borderColor, CreatureLabel topLabel, CreatureLabel bottomLabel, String name) {
		Font f=null;
		Mode mode=bottomLabel.getMode();
		if(mode!=Mode.Off){
			String label=mode==Mode.Name?name : bottomLabel.getCustom();
			if(null==label)
				return;
			int bx=mobBounds.x+mobBounds.width/2;
			int by=mobBounds.y+mobBounds.height+2;
			f=peekFont(pixelsPerCell);
			// A fully transparent border colour is replaced by a fixed light colour so the text
			// stays visible.
			if(borderColor.getAlpha()!=0)
				paintLabel(g2,label,bx,by,f,borderColor,false);
			else{
				Color c=new Color(243, 247, 252);
				paintLabel(g2,label,bx,by,f,c,false);
			}
		}
		mode=topLabel.getMode();
		if(mode!=Mode.Off){
			String label=mode==Mode.Name?name : topLabel.getCustom();
			if(null==label)
				return;
			int bx=mobBounds.x+mobBounds.width/2;
			int by=mobBounds.y-2;
			
			// Reuses the font if the bottom label already fetched it.
			if(null==f)
				f=peekFont(pixelsPerCell);
			if(borderColor.getAlpha()!=0)
				paintLabel(g2,label,bx,by,f,borderColor,true);
			else{
				Color c=new Color(255,255,255);
				paintLabel(g2, label, bx, by, f, c, true);
			}
			
		}
	}
	private static void paintLabel(Graphics2D g2, String label, int bx, int by, Font f,Color borderColor,boolean top) {
		Rectangle rect=JAdvImageFactory.getLabelRect(bx,by,label,f);
		// Top label moves down and bottom label moves up by a quarter of the text height, for
		// example 4 pixels for a 16-pixel label.
		int dY=top?rect.height/4:-rect.height/4;
		rect.y+=dY;
		by+=dY;
		Color bg=D20LF.C.getContrastingColor(borderColor);
		// Background uses the border colour's contrasting colour at alpha 150 of 255, so it is
		// partly see-through.
		g2.setColor(D20LF.C.withAlpha(bg,150));
		int padding=8;
		// Padding is 8 pixels on each side and 4 above and below; using the height as the arc
		// gives fully rounded ends.
		RoundRectangle2D rr=new RoundRectangle2D.Double(rect.x-padding,rect.y-padding/2, rect.width + padding*2, rect.height + padding,rect.height,rect.height);
		g2.fill(rr);
		// Text is drawn in the border colour, 2 pixels above the shifted anchor.
		if(top)
			JAdvImageFactory.paintLabel(g2,bx,by-2,label,f,borderColor);
		else
			JAdvImageFactory.paintLabel(g2,bx,by-2,label,f,borderColor);
	}
}

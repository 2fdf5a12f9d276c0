/*
 * Shows a row of integer text fields, each with a tumbler and a tooltip set to its label,
 * optionally preceded by label text. The constructor stores the labels, values and flags.
 * buildContent then turns each value into a field, keyed by label, and lays the fields out left to
 * right. Typing in any field fires the panel's change listeners, and getNum reads a field back as
 * an int, with -127 standing for an empty value.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.common.D20LF;
import com.sengent.jadvanced.event.ContentChangedAdapter;
import com.sengent.jadvanced.panel.ChangeEventPanel;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class TextFieldPanel extends ChangeEventPanel{
	
	private static final long serialVersionUID = -2744433687424532563L;
	private Map<String,D20TextFieldWithTumbler> _fields;
	private String[] _labels,_values;
	private boolean _showLabels;		//text/label fields or text only?
	private boolean _allowNull;		//allow null values (-127) or turn all to 0 ?
	
	public TextFieldPanel(){
		// Creates one empty field with nulls allowed, so the empty value is shown as a dash.
		this(new String[]{""}, new String[]{""}, false, true);
	}
	
	public TextFieldPanel(String[]labels,String[]values,boolean showLabels, boolean allowNull){
		if (labels.length == values.length)
			_labels = labels;
		_values = values;
		_showLabels = showLabels;
		_allowNull = allowNull;
		_fields = new HashMap<String,D20TextFieldWithTumbler>();
		buildContent();
	}
	
	protected void buildContent(){
		int ff = 16;
		TextFieldCapture capture = new TextFieldCapture();

		for(int i=0;i<_labels.length;i++){
			if(_fields.containsKey(_labels[i])){
				
			}
			_fields.remove(_labels[i]);
			boolean focus = true;
			boolean allowNeg = true;
			// Only the first field asks for focus, and it does so through invokeLater so the
			// request runs after events already queued.
			if (i >0)
				focus = false;
			int ival = 0;
			// "-" or empty text stands for null, which is stored as -127.
			if ("-".equals(_values[i]) || "".equals(_values[i])){
				ival = -127;
			} else {
				ival = Integer.parseInt(_values[i]);
			}
			// Both edge values, 127 and -127, count as empty. With _allowNull, a value of "" or
			// "127" is shown as "-"; otherwise it is shown as "0".
			if (ival == -127 || ival == 127){
				if (_allowNull){
					_values[i] = "-";
				} else {
					_values[i] = "0";
				}
			}
			D20TextFieldWithTumbler field = new D20TextFieldWithTumbler(buildContent_Text(_values[i], ff, capture, allowNeg, focus), 1, null);
	
			field.setToolTipText(_labels[i]);
			if (_fields.containsKey(_labels[i])){
				_fields.remove(_labels[i]);
			}
			_fields.put(_labels[i], field);
		}
		
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		for(int i=0;i<_fields.size();i++){
			if (_showLabels){
				JLabel l = D20LF.L.labelCommon(" "+_labels[i]+" ", ff);
				add(l);
			}
			add(_fields.get(_labels[i]));
		}
	}
	
	private class TextFieldCapture extends ContentChangedAdapter{
		protected void recognizeChange() {
			notifyChangeListeners();
		}
	}
	
	protected JTextField buildContent_Text(String text, int ff, TextFieldCapture capture, boolean allowNeg, boolean focus) {
		final JTextField _textField = (allowNeg)?D20LF.T.fieldAnyInt(text, ff):D20LF.T.fieldNonNegInt(text, ff);
		_textField.setColumns(2);
		_textField.setHorizontalAlignment(SwingConstants.RIGHT);
		
		if (focus){
		SwingUtilities.invokeLater(new Runnable() {
	        public void run(){
	        	  _textField.requestFocus();
	        }
		 });
		}
		_textField.getDocument().addDocumentListener(capture);
		return _textField;
	}
	
	
	
	
	@Override
	public void setFont(Font f) {
		super.setFont(f);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	@Override
	public void requestFocus() {
		super.requestFocus();
	}

	/**
	 * Reads the field for the given label, and a dash gives -127. Any failure, such as text that
	 * is not a number or a label with no field, gives -127 when nulls are allowed and 0 otherwise,
	 * so "abc" returns 0 without them.
	 */
	public int getNum(String label) {
		int retv = 0;
		try{
			if (_fields.get(label).getText().equalsIgnoreCase("-")){
				retv = -127;
			} else {
				retv = Integer.parseInt(_fields.get(label).getText());
			}
		} catch(Exception e) {
			if (_allowNull)
				return -127;
		}	
		return retv;
	}
}

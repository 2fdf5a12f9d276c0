/*
 * Lays out two borderless text fields on either side of an icon label, inside a white box with a
 * black outline, to make a left-divider-right entry. Each constructor installs the fields through
 * the setters, which strip their borders. It then calls init, which picks the divider icon and
 * adds the three parts in a BorderLayout.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RatioTextField extends JComponent {
	
	private JTextField _left, _right;
	
	private JLabel _divider;
	
	private ImageIcon _altImg;
	
	private ImageIcon _lineImg = LAF.Icons.DIVIDER;
	
	public RatioTextField(){
		setLeft(new JTextField());
		setRight(new JTextField());
		init();
	}
	
	public RatioTextField( JTextField left , JTextField right ) {
		setLeft(left);
		setRight(right);
		init();
	}

	public RatioTextField( JTextField left , JTextField right , ImageIcon img ) {
		setLeft(left);
		setRight(right);
		setDivider(img);
		init();
	}

	private void init(){
		this.setLayout(new BorderLayout());
		this.setOpaque(true);
		this.setBackground(Color.WHITE);
		this.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		
		// An icon stored through setDivider before init runs replaces the default line image.
		if(_altImg==null)
			_divider = new JLabel(_lineImg);
		else
			_divider = new JLabel(_altImg);
		
		_divider.setOpaque(true);
		// Copying the box's white background stops the divider from showing a different color
		// between the two fields.
		_divider.setBackground(this.getBackground());
		
		this.add(_left, BorderLayout.WEST);
		this.add(_divider, BorderLayout.CENTER);
		this.add(_right, BorderLayout.EAST);
	}
	
	private JTextField skin(JTextField fld){
		fld.setBorder(BorderFactory.createEmptyBorder());
		return fld;
	}
	
	public JTextField getLeft() {return _left;
	}

	public JTextField getRight() {return _right;
	}

	public JLabel getDivider() {return _divider;
	}

	public void setDivider(ImageIcon img) {this._altImg = img;
	}

	public void setLeft(JTextField field) {
		this._left = this.skin(field);
	}

	public void setRight(JTextField field) {
		this._right = this.skin(field);
	}
}

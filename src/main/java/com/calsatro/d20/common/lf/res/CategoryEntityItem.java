/*
 * A clickable thumbnail tile that draws one image, identified by a short id, scaled to fit, or
 * black when there is no image. doClick, wired to the button-mimicking adapter, pushes the id and
 * image into the chooser view and makes this tile the selection manager's current one; the manager
 * then calls setSelected, which repaints the frame. A left double-click also fires the optional
 * action listener set by pokeActionListener.
 */
package com.calsatro.d20.common.lf.res;

import com.calsatro.d20.common.lf.D20ImageEffects;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.event.EliteMouseAdapter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

final class CategoryEntityItem extends JComponent{
	private final CategoryEntityChooserView _view;
	private short _id;
	private Image _image;
	private Dimension _sizeImage;
	private boolean _isSelected;
	private final EntitySelectionManager _selectionMgr;
	private ActionListener _listenerAction;
	
	
	CategoryEntityItem(CategoryEntityChooserView view, short id, Image image, EntitySelectionManager selectionMgr){
		_view = view;
		_selectionMgr = selectionMgr;
		setImage( id, image );
		
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		
		new ButtonMimicAdapter(CategoryEntityItem.this, new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae) {
				CategoryEntityItem.this.doClick();
			}
		});
		
		_listenerAction = null;
		addMouseListener(new EliteMouseAdapter(){
			protected void leftClicked(MouseEvent me) {
				// Only a click count of exactly two fires the action, so a third rapid click, with
				// a count of 3, is ignored.
				if(me.getClickCount()==2){
					if(null!=_listenerAction){
						_listenerAction.actionPerformed( new ActionEvent(CategoryEntityItem.this

								, 0, "action") );
					}
				}
			};
		});
	}
	
	public short accessID(){
		return _id;
	}
	
	public void doClick(){
		_view.assignImage( _id, _image );
		_selectionMgr.setSelected( this );
	}

	public void setImage(short id, Image image) {
		_id = id;
		_image = image;
		// The size is read with this tile as the image observer, so an image that is still loading
		// can report -1 for its width and height.
		_sizeImage = _image != null ? new Dimension( _image.getWidth(this), _image.getHeight(this) ) : null;
	}
	
	public Dimension peekImageDimension(){
		// With no image it reports 0 by 0; otherwise it returns a new Dimension, so callers cannot
		// change the cached size.
		if(null==_sizeImage) return new Dimension(0,0);
		else return new Dimension( _sizeImage );
	}
	
	public void setSelected(boolean s){
		_isSelected = s;
		
		repaint();
	}
	
	@Override
	protected void paintComponent(Graphics g){
		
		Dimension size =  getSize();
		
		if(_image!=null){
			D20ImageEffects.drawBestFit( (Graphics2D) g, _image, new Rectangle( size ), this );
		}else{
			g.setColor( Color.BLACK );
			g.fillRect(0,0, size.width, size.height);
		}
		
		// The frame is two white outlines with a black one inside them. On a 40x40 tile they span
		// 0..39, 1..38 and 2..37, because drawRect covers width+1 pixels.
		if(_isSelected){
			g.setColor( Color.WHITE );
			g.drawRect(0,0, size.width-1, size.height-1);
			g.drawRect(1,1, size.width-3, size.height-3);
			g.setColor( Color.BLACK );
			g.drawRect(2,2, size.width-5, size.height-5);
		}
	}

	/**
	 * This replaces any earlier listener, and passing null turns the double-click action off.
	 */
	public void pokeActionListener(ActionListener listener) {
		_listenerAction = listener;
	}
}

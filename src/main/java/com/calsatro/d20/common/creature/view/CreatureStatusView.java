/*
 * Draws a creature's image stretched to fill the panel, paints the inherited damage overlay over
 * it, and writes the creature's UIN across it when the application has ID display on. A two-column
 * grid at the top holds effect components when effects are enabled. Assigning a creature or image
 * ID reloads the image from the application's image provider and repaints. Change listeners are
 * kept in a list that exists only while at least one is registered.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.DamagePanel;
import com.calsatro.d20.common.util.ImageProvider;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CreatureStatusView extends DamagePanel
{
	private static final long serialVersionUID = -8888681530661306780L;

	private final AbstractApp _app;

	private final ImageProvider _imageProvider;
	
	private GenericCreatureModel _creature;
	
	private Image _img;
	
	/**
	 * Created on the first addChangeListener and set back to null when the last listener is
	 * removed, so null means no listeners.
	 */
	private transient ArrayList _listeners;
		
	private final JComponent _areaEffects;
	
	private final boolean _showEffects;
		
	private boolean _showID;
	
	public CreatureStatusView(AbstractApp app, GenericCreatureModel template, boolean showEffects)
	{
		super(app, false);
		_app = app;
		
		_imageProvider = app.accessImageProvider();
		
		// Zero rows with two columns lets the grid grow by as many rows as there are effect
		// components.
		_areaEffects = PanelFactory.newClearPanel(new GridLayout(0, 2, 2, 2));
		_areaEffects.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		
		_showEffects = showEffects;
		
		setLayout(new BorderLayout());
		add(_areaEffects, BorderLayout.NORTH);
		
		setPreferredSize(new Dimension(64, 64));
		// Runs last, after the effects area and layout exist, because assignCreature may rebuild
		// the effects area.
		assignCreature(template);
	}
	
	public GenericCreatureModel accessCreature()
	{
		return _creature;
	}
	
	protected void updateImage()
	{
		_img = _imageProvider.getCreatureImage(_creature.getImageID());
		repaint();
	}

	public short getImageID()
	{
		return _creature.getImageID();
	}
	
	public void assignCreature(GenericCreatureModel creature)
	{
		_creature = creature;
		
		updateImage();
		
		if(_showEffects)
			buildEffects();
	}
	
	protected void buildEffects()
	{		
		_areaEffects.removeAll();
						
		// Clearing the effects area leaves the grid empty; validate and repaint make the panel
		// reflect that.
		validate();
		repaint();
	}
	
	public void assignImageID(short imageID)
	{
		_creature.getTemplate().setImageID(imageID);
		
		updateImage();
	}

	@Override
	public void paintComponent(Graphics g)
	{
		Dimension size = getSize();
		
		int imgW = _img.getWidth(this);
		int imgH = _img.getHeight(this);
		                                      
		Graphics2D g2 = (Graphics2D) g.create();
		// Source rectangle is the whole image and destination the whole panel, so a 32x32 image in
		// a 64x64 panel is drawn at double scale.
		g2.drawImage(_img, 0, 0, size.width, size.height, 0 , 0, imgW, imgH, this);
		
		// Paint the damage overlay
		paintDamage(g2, size.width, size.height, (AbstractCreatureInPlay) _creature, _app);
		
		if(_app.isCreatureIDShowing())
		{
			// The text height is half the panel height, e.g. 32 pixels in the default 64x64 size.
			D20LF.FX.paintMessageOverAlpha(g2, Long.toString( _creature.getUIN() ), new Rectangle(0, 0, size.width, size.height), size.height/2);
		}
	}
	
	public void addChangeListener(ChangeListener listener)
	{
		if(_listeners == null)
			_listeners = new ArrayList();
		
		_listeners.add(listener);
	}
	
	public void removeChangeListener(ChangeListener listener)
	{
		if(_listeners != null)
		{
			_listeners.remove(listener);
			if(_listeners.isEmpty())
				_listeners = null;
		}
	}
	
	public void notifyChangeListeners()
	{
		if(_listeners != null)
		{
			ChangeEvent ce = new ChangeEvent(this);
			Iterator i = _listeners.iterator();
			while(i.hasNext())
				 ((ChangeListener)i.next()).stateChanged(ce);
		}
	}
}

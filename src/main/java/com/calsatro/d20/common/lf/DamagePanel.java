/*
 * Paints a creature's damage as a filled bar over a component and, separately, draws a status icon
 * for its death condition. An instance holds the assigned creature and an on/off flag, and its
 * paint calls the static paintDamage. paintDamage first asks the Rules object to paint by name and
 * uses paintDamageBar when that call does not report success. The static methods take all their
 * state as arguments, so other views can reuse them on any Graphics2D and rectangle.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.rules.DeathConditionRule.DeathCondition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class DamagePanel extends JComponent {
	
	private AbstractCreatureInPlay _creature;
	/**
	 * Read on every paint. Being volatile, a write from any thread is seen by the next paint.
	 */
	private volatile boolean _paintAlpha;
	private final AbstractApp<?> _app;
	
	public DamagePanel(AbstractApp<?> app) {
		super();
		_app=app;
		setLayout(new BorderLayout());
		_paintAlpha = true;
	}
	
	/**
	 * Both accessors read from the assigned creature's template, so they need assignCreature to
	 * have been called first.
	 */
	public int accessHP() {
		return _creature.getTemplate().getHP();
	}
	
	public int accessHPMax() {
		return _creature.getTemplate().getHPMax();
	}
	
	protected DamagePanel(AbstractApp<?> app, boolean paintAlpha) {
		this(app);
		_paintAlpha = paintAlpha;
	}

	public void setPaintAlpha(boolean paintAlpha) {
		_paintAlpha = paintAlpha;
	}
	
	/**
	 * Repaints at once so the bar reflects the new creature's HP.
	 */
	public void assignCreature(AbstractCreatureInPlay creature) {
		_creature=creature;
		repaint();
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		
		// When the flag is on, a creature must already be assigned, because the default path reads
		// its template. Drawing goes to a copy of the graphics context, so the colour set there
		// does not reach later painting.
		if( _paintAlpha ) {
			Dimension size = getSize();
			Graphics2D g2 = (Graphics2D) g.create();
			
			paintDamage(g2, size.width, size.height, _creature, _app);
		}
	}
	
	public static void paintDamage(Graphics2D g, int w, int h, AbstractCreatureInPlay creature, AbstractApp<?> app) {
		paintDamage(g, 0, 0, w, h, creature, app);
	}
	
	public static void paintDamage(Graphics2D g, int x, int y, int w, int h, AbstractCreatureInPlay creature, AbstractApp<?> app) {
		boolean rules=false;
		try{
			// The rules hook is looked up by name and counts as having painted only if it returns
			// Boolean true. Any exception, including a null or non-Boolean result failing the
			// cast, leaves rules false and falls back to the default bar.
			rules = (Boolean)Rules.getInstance().invokeMethod("Rules.HP.paintDamage", g, x, y, w, h, creature, app);
		}catch(Exception e) {
			rules=false;
		}
		if( !rules ) {
			CreatureTemplate template = creature.getTemplate();
			
			int cur = template.getHP();
			int max = template.getHPMax();
			
			// At full health nothing is drawn, and the death condition is not resolved.
			if( cur == max )
				return;
			
			DeathCondition rule = app.getAdditionalRules().getDeathCondition().resolve(app, cur, template);
			paintDamageBar(g, x, y, w, h, cur, max, D20LF.C.Creature.damaged(), rule);
		}
	}

	public static void paintDamageBar(Graphics2D g, int x, int y, int w, int h, int cur, int max, Color c,
			DeathCondition rule) {
		// Starts as a full fill. Only a living creature with positive HP below max gets a partial
		// bar. Zero or negative HP that is not Dead fills fully in the given colour, and Dead
		// fills fully in the dying colour whatever the HP.
		float damageRatio = 1f;
		
		if( rule!=DeathCondition.Dead ) {
			g.setColor(c);
			
			if( cur>0 ) {
				if( cur>=max )
					return;
				
				damageRatio = (float) (max - cur) / max;
			}
		}else {
			g.setColor(D20LF.C.Creature.dying());
		}
		
		// The bar grows upward from the bottom. For example, cur=30, max=40, h=100 gives a ratio
		// of (40-30)/40=0.25 and an offset of 100-25=75, so the rectangle starts at y+75 with
		// height 25.
		int damageOffset = h - (int) (h * damageRatio);
		
		g.fillRect(x, y + damageOffset, w, h
				- damageOffset);
	}
	
	public static void paintStatus(Graphics2D g2, AbstractCreatureInPlay creature, Rectangle mobBounds, AbstractApp<?> app) {
		// Icons are chosen in priority order: Dead, then Dying, then immobilized, then Disabled.
		// Disabled is shown only when the showHPZero preference is set; otherwise nothing is
		// drawn.
		final boolean showHPZero = app.accessPreferences().accessBoolean("showHPZero");
		
		final CreatureTemplate template = creature.getTemplate();
		DeathCondition condition = app.getAdditionalRules().getDeathCondition().resolve(app, template.getHP(), template);
		
		Image imgStatus=null;
		if( condition==DeathCondition.Dead )
			imgStatus = LAF.Icons.Status.DEAD;
		else if( condition==DeathCondition.Dying )
			imgStatus = LAF.Icons.Status.DYING;
		else if( creature.isImmobilized() )
			imgStatus = LAF.Icons.Status.IMMOBILIZED;
		else if( condition==DeathCondition.Disabled && showHPZero )
			imgStatus = LAF.Icons.Status.DISABLED;
		
		// The icon is scaled to the creature's bounds. A fresh JLabel serves only as the
		// ImageObserver.
		if( imgStatus != null )
			g2.drawImage(imgStatus, mobBounds.x, mobBounds.y, mobBounds.width, mobBounds.height, new JLabel());
	}
}

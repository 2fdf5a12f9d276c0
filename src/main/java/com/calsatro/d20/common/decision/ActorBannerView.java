/*
 * Shows one actor as a horizontal banner: a W-by-W image button on the left and the actor's name
 * beside it. When the actor wraps a creature in play, the button gets a hand cursor, a
 * DemandCreatureAction and, if enabled, a tooltip. The creature's UIN is kept so the button can
 * paint it over the image while the app shows creature IDs.
 */
package com.calsatro.d20.common.decision;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.actor.D20Actor;
import com.calsatro.d20.common.actor.D20Actor_AbstractCreatureInPlay;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.util.ImageProvider;
import com.sengent.jadvanced.graphics.IconFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class ActorBannerView extends JComponent {
	private final AbstractApp _app;
	/**
	 * UIN painted over the button; stays 0 when the actor wraps no creature.
	 */
	private long _ctrUIN;
	
	public static final int W = 75;

	public ActorBannerView(AbstractApp app, long ctrUIN) {
		// Looks the creature up by UIN and wraps it as an actor.
		this(app, new D20Actor_AbstractCreatureInPlay(app.accessCreature(ctrUIN)));
	}

	public ActorBannerView(AbstractApp app, D20Actor actor) {
		_app = app;
		_ctrUIN = 0;
		
		ImageProvider imgProvider = app.accessImageProvider();
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		AbstractCreatureInPlay creature=null;
		if(actor instanceof D20Actor_AbstractCreatureInPlay) {
			creature = ((D20Actor_AbstractCreatureInPlay)actor).accessCreature();
			if(null!=creature)
				_ctrUIN = creature.getUIN();
		}
		JButton buttonAttacker = buildCreatureButton(actor.declareImage(imgProvider), creature);
		// This BorderLayout, with an 8-pixel horizontal gap, is the one that lays out the
		// children; the label added without a constraint goes to CENTER.
		setLayout(new BorderLayout(8, 0));
		add(buttonAttacker, BorderLayout.WEST);
		add(D20LF.L.labelCommon(actor.declareName(), SwingConstants.LEFT, 24));
	}

	/**
	 * Click handling and tooltip are wired only for a real creature; an actor without one gets a
	 * plain image button. The banner is the ImageObserver for the scaled icon.
	 */
	private JButton buildCreatureButton(AbstractApp app, Image image, AbstractCreatureInPlay creature, Dimension size, ImageObserver imgObs) {
		JButton button = new CreatureButton(IconFactory.newImageIcon(image, size, imgObs));
		if(creature!=null) {
			button.setCursor(new Cursor(Cursor.HAND_CURSOR));
			if(null!=creature) {
				button.addActionListener(new DemandCreatureAction(app, creature));
				if(_app.showTooltips())
					button.setToolTipText(creature.declareTooltip(app));
			}
		}
		return button;
	}
	
	private class CreatureButton extends JButton {
		private CreatureButton(Icon icon) {
			super(icon);
			setMargin(new Insets(0, 0, 0, 0));
			setBorder(null);
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			// After normal painting, the UIN is drawn across the whole button, with half the
			// button height passed to the painter, only while the app shows creature IDs.
			super.paintComponent(g);
			Dimension size = getSize();
			
			Graphics2D g2 = (Graphics2D)g;
			if(_app.isCreatureIDShowing())
				D20LF.FX.paintMessageOverAlpha(g2, Long.toString(_ctrUIN), new Rectangle(0, 0, size.width, size.height), size.height/2);
		}
	}

	private static final Dimension SIZE_ICON = new Dimension(W, W);
	private JButton buildCreatureButton(Image image, AbstractCreatureInPlay creature) {
		return buildCreatureButton(_app, image, creature, SIZE_ICON, this);
	}
}

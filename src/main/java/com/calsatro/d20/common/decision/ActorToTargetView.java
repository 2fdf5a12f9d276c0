/*
 * Builds a vertical summary of an action: a row for the actor, an optional row with a drawn arrow
 * and a phrase, and an optional row for the target. Actor and target rows use 32-by-32 image
 * buttons. When the actor or target is a creature in play, its button opens that creature through
 * DemandCreatureAction and may carry a tooltip. Each row pairs an icon on the left with a bold
 * centered name.
 */
package com.calsatro.d20.common.decision;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.actor.D20Actor;
import com.calsatro.d20.common.actor.D20Actor_AbstractCreatureInPlay;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.target.Target_Abstract;
import com.calsatro.d20.common.target.Target_CreatureInPlay;
import com.calsatro.d20.common.util.ImageProvider;
import com.sengent.jadvanced.graphics.IconFactory;
import com.sengent.jadvanced.graphics.JAdvImageFactory;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ActorToTargetView extends JComponent {
	private static final Dimension SIZE_ICON = new Dimension(32, 32);
	private static final Dimension SIZE_ARROW = new Dimension(32, 16);
	private final AbstractApp _app;
	
	public ActorToTargetView(AbstractApp app, long ctrUIN) {
		this(app, new D20Actor_AbstractCreatureInPlay(app.accessCreature(ctrUIN)));
	}

	public ActorToTargetView(AbstractApp app, D20Actor actor) {
		this(app, actor, null, null);
	}
	
	public ActorToTargetView(AbstractApp app, D20Actor actor, String phrase) {
		this(app, actor, phrase, null);
	}
	
	public ActorToTargetView(AbstractApp app, D20Actor actor, String phrase, Target_Abstract target) {
		_app = app;
		
		ImageProvider imgProvider = app.accessImageProvider();
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		AbstractCreatureInPlay creature = null;
		// Only creature-backed actors give a clickable button; other actors get an image that does
		// nothing when clicked.
		if(actor instanceof D20Actor_AbstractCreatureInPlay)
			creature = ((D20Actor_AbstractCreatureInPlay)actor).accessCreature();
		JButton buttonAttacker = buildCreatureButton(actor.declareImage(imgProvider), creature);
		add(buildContentRow(buttonAttacker, actor.declareName(), SIZE_ICON, 22));

		if(null!=phrase)
			add(buildContentRow(buildArrow(), phrase, SIZE_ARROW, 16));
		
		if(null!=target) {
			// creature is reset so a target that is not a creature does not inherit the actor's
			// creature.
			creature = null;
			if(target instanceof Target_CreatureInPlay)
				creature = ((Target_CreatureInPlay)target).accessTarget();
			JButton buttonTarget = buildCreatureButton(target.declareImage(imgProvider), creature);
			add(buildContentRow(buttonTarget, target.declareName(), SIZE_ICON, 22));
		}
	}
	
	private JButton buildCreatureButton(Image image, AbstractCreatureInPlay creature) {
		JButton button = new JButton(buildCreatureIcon(image, SIZE_ICON));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorder(null);
		// Cursor, click action and tooltip are added only for creature buttons; the tooltip also
		// depends on the app's tooltip setting.
		if(creature!=null) {
			button.setCursor(new Cursor(Cursor.HAND_CURSOR));
			button.addActionListener(new DemandCreatureAction(_app, creature));
			if(_app.showTooltips())
				button.setToolTipText(creature.declareTooltip(_app));
		}
		return button;
	}
	
	/**
	 * Draws the gray outline of a downward arrow on a transparent 32x16 image; draw is used, so it
	 * is not filled. With w=32 and h=16 the shaft runs from x 14 to 17 between y 0 and 9, and the
	 * head spans x 9 to 22 at y 9 and meets at the tip (16, 15).
	 */
	private Image buildArrow() {
		int w = SIZE_ARROW.width;
		int h = SIZE_ARROW.height;
		int x45 = (int)(w*0.45);
		int x3 = (int)(w*0.3);
		int x5 = (int)(w*0.5);
		int x7 = (int)(w*0.7);
		int x55 = (int)(w*0.55);
		int yMin = 0;
		int yMax = h-1;
		int y5 = (int)(yMax*0.6);
		int xpoints[] = {x45, x45, x3, x5, x7, x55, x55, x45};
		int ypoints[] = {yMin, y5, y5, yMax, y5, y5, yMin, yMin};
		Polygon arrow = new Polygon(xpoints, ypoints, xpoints.length);
		BufferedImage bImg = JAdvImageFactory.newImageARGB(SIZE_ARROW.width, SIZE_ARROW.height);
		Graphics2D g2 = (Graphics2D) bImg.getGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.GRAY);
		g2.setStroke(new BasicStroke(1.0f));
		g2.draw(arrow);
		return bImg;
	}
	
	/**
	 * The icon or button goes WEST and the name fills the rest of the row, bold and centered, on a
	 * clear panel.
	 */
	private JComponent buildContentRow(JComponent west, String name, Dimension size, float fontSize) {
		JPanel area = PanelFactory.newClearPanel(new BorderLayout(2, 0));
		area.add(west, BorderLayout.WEST);
		area.add(D20LF.F.goBold(D20LF.L.label(name, SwingConstants.CENTER, D20LF.F.common(fontSize))), BorderLayout.CENTER);
		return area;
	}

	private JComponent buildContentRow(Image image, String name, Dimension size, int fontSize) {
		// Wraps an image, such as the arrow, in a label so it uses the same row layout as the
		// creature buttons.
		return buildContentRow(new JLabel(buildCreatureIcon(image, size)), name, size, fontSize);
	}
	
	private ImageIcon buildCreatureIcon(Image image, Dimension size) {
		return IconFactory.newImageIcon(image, size, this);
	}
}

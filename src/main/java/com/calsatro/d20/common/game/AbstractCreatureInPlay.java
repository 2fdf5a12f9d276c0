/*
 * Provides the shared behaviour of a creature on the game map: ownership checks, saving throws,
 * tooltips and the painting of its token. Almost every read goes through the abstract
 * getTemplate(), so a subclass chooses which template backs the name, image, rotation, statuses,
 * hit points and attacks. Rotation and the immobilized flag are stored on that template rather
 * than here. Effects and visibility are left to subclasses, and rollSave and declareTooltip draw
 * on the effects through EffectModifiers. paint draws the image, border, selection ring and
 * labels, then the status icons through paintStatus and the damage and effect overlays.
 */
package com.calsatro.d20.common.game;

import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureLabel;
import com.calsatro.d20.common.creature.CreatureStatusBinder;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.dice.DiceRollResult;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.lf.CreaturePanel;
import com.calsatro.d20.common.lf.DamagePanel;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.common.options.D20PreferenceModel_Units;
import com.calsatro.d20.common.rules.ArmorClassModifiers;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.dm.DM;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.List;

/**
 * A creature placed in a game: its template, who owns it, whether it is seen and the feature
 * behaviours applied to it. The game master's and the players' creatures both build on it.
 */
public abstract class AbstractCreatureInPlay extends GenericMapObject implements GenericCreatureModel {
	private static final long serialVersionUID = -1407573007209311092L;

	/**
	 * The owner of a creature that every player may command.
	 */
	public static final String PUBLICLY_OWNED = "Publicly Owned";

	/**
	 * A status that keeps the creature from moving.
	 */
	public static final String IMMOBILIZED = "Immobilized";

	/**
	 * Kept for subclasses; the methods here read the template only through getTemplate().
	 */
	protected CreatureTemplate _template;

	protected boolean _visible = true;

	protected int _visibilityMask;

	private String _owner;

	private int _init = 0;

	/**
	 * Never null, because the setter swaps a null list for an empty one; a list that is given is
	 * held, not copied.
	 */
	private List<AppliedFeatureBehavior> _appliedFeatureBehaviorList = new ArrayList<AppliedFeatureBehavior>();

	public AbstractCreatureInPlay(CreatureTemplate template) {
		_template = template;
	}

	@Override
	public abstract CreatureTemplate getTemplate();

	public abstract ArrayList<? extends GenericEffectModel> getEffects();

	public abstract boolean hasEffects();

	@Override
	public abstract boolean isActionable(String username);

	public abstract void setVisible(boolean visible);

	public abstract boolean isVisible();

	@Override
	public String getName() {
		return getTemplate().getName();
	}

	@Override
	public short getImageID() {
		return getTemplate().getImageID();
	}

	/**
	 * The player who commands the creature; null for the game master alone.
	 */
	public String getOwner() {
		return _owner;
	}

	public void setOwner(String owner) {
		_owner = owner;
	}

	/**
	 * A null owner matches no one, not even a null username; a publicly owned creature matches
	 * every name, null included.
	 */
	public boolean isOwnedByOrPublic(String username) {
		if (PUBLICLY_OWNED.equals(_owner))
			return true;
		return _owner != null && _owner.equals(username);
	}

	public List<AppliedFeatureBehavior> getAppliedFeatureBehaviorList() {
		return _appliedFeatureBehaviorList;
	}

	public void setAppliedFeatureBehaviorList(List<AppliedFeatureBehavior> list) {
		_appliedFeatureBehaviorList = list == null ? new ArrayList<AppliedFeatureBehavior>() : list;
	}

	/**
	 * The facing in degrees, kept with the template.
	 */
	public int getRotation() {
		return getTemplate().getRotation();
	}

	public void setRotation(int degrees) {
		getTemplate().setRotation(degrees);
	}

	public boolean isImmobilized() {
		return getTemplate().hasStatus(IMMOBILIZED);
	}

	public void setImmobilized(boolean immobilized) {
		// The flag lives as a status on the template, so it also shows in resolveStatuses and
		// among the painted icons.
		if (immobilized)
			getTemplate().addStatus(IMMOBILIZED);
		else
			getTemplate().removeStatus(IMMOBILIZED);
	}

	/**
	 * The creature's initiative roll.
	 */
	public int getInit() {
		return _init;
	}

	public void setInit(int init) {
		_init = init;
	}

	/**
	 * Every attack of the creature, declared as its first attack of the round.
	 */
	public ArrayList<DeclaredCreatureAttack> resolveAllAttacks(AbstractApp app) {
		ArrayList<DeclaredCreatureAttack> attacks = new ArrayList<DeclaredCreatureAttack>();
		for (CreatureAttack attack : getTemplate().getAttacks())
			attacks.add(new DeclaredCreatureAttack(attack, 0, this));
		return attacks;
	}

	/**
	 * A d20 plus the save and what active effects add to it.
	 */
	public DiceRollResult rollSave(byte save) {
		// If reading the effect modifiers fails, the base save is kept and a warning is logged. A
		// save of 4 with an effect adding 2 rolls 1d20+6.
		int bonus = getTemplate().getSave(save);
		if (hasEffects()) {
			try {
				bonus += EffectModifiers.getFinalSaveModifiers(this).accessSave(save).getModifier();
			} catch (Exception e) {
				lg.warn("Failed to add the effects to the save of " + getName(), e);
			}
		}
		return new DiceRollResult(new Dice(1, 20, bonus));
	}

	/**
	 * The name, and for the game master or the creature's owner its hit points, armor class and
	 * statuses.
	 */
	public String declareTooltip(AbstractApp app) {
		StringBuilder buf = new StringBuilder("<html><b>").append(getName()).append("</b>");
		CreatureTemplate template = getTemplate();
		// Only the game master's app or the owner (anyone, for a publicly owned creature) sees the
		// details; others get the name alone. Hit points show as "12 / 20 (+3 temp)" when there
		// are temporary ones.
		if (app instanceof DM || isOwnedByOrPublic(app.accessUsername())) {
			buf.append("<br>HP ").append(template.getHP()).append(" / ").append(template.getHPMax());
			if (template.getHPTemp() > 0)
				buf.append(" (+").append(template.getHPTemp()).append(" temp)");
			try {
				// If the armor class can't be worked out, that is logged at debug level and the
				// rest of the tooltip is still built.
				buf.append("<br>AC ").append(new ArmorClassModifiers(template, EffectModifiers.getFinalACModifiers(this)).resolveNormal_Modified());
			} catch (Exception e) {
				lg.debug("No armor class for the tooltip of " + getName(), e);
			}
			List<String> statuses = template.resolveStatuses();
			if (!statuses.isEmpty())
				buf.append("<br>").append(String.join(", ", statuses));
		}
		return buf.append("</html>").toString();
	}

	@Override
	public Image peekPrimaryImage(ImageProvider imageProvider) {
		return imageProvider.getCreatureImage(getImageID());
	}

	/**
	 * The icons of the creature's statuses in rows over the bounds, numPerPage at most, each a
	 * quarter of pageW wide.
	 */
	public void paintStatus(Graphics2D g2, CreatureStatusBinder binder, Rectangle bounds, int pageW, int numPerPage, ImageObserver observer) {
		if (binder == null || numPerPage <= 0)
			return;
		// Half of numPerPage fit in a row, and each icon is pageW divided by that count, at least
		// 4 pixels. Eight per page across 64 pixels gives rows of 4 icons, each 16 pixels wide.
		int perRow = Math.max(1, numPerPage / 2);
		int size = Math.max(4, pageW / perRow);
		int i = 0;
		for (String status : getTemplate().resolveStatuses()) {
			if (i >= numPerPage)
				break;
			// Statuses without an icon are skipped and take no slot.
			if (!binder.hasStatus(status))
				continue;
			int x = bounds.x + (i % perRow) * size;
			// Rows fill from the bottom of the bounds upwards: icons 0 to 3 go on the lowest row,
			// 4 to 7 on the row above it.
			int y = bounds.y + bounds.height - size * (1 + i / perRow);
			g2.drawImage(binder.accessImage(status), x, y, size, size, observer);
			i++;
		}
	}

	/**
	 * The token: its image turned to its facing, a border in its team's color, a ring when it has
	 * the turn, is selected or opposed, its labels and its statuses.
	 */
	@Override
	public void paint(AbstractApp<?> app, Graphics2D g2, ImageProvider imageProvider, ImageObserver observer, Rectangle footprint,
			int pixelsPerCell, boolean hasFocus, boolean highlighted, boolean opposed, boolean labeled, CreatureStatusBinder statusBinder,
			boolean hasStatusRendered, D20PreferenceModel_Units unitModel) {
		CreatureTemplate template = getTemplate();
		Image img = peekPrimaryImage(imageProvider);
		if (img != null) {
			// The transform is saved and restored so that only the image turns about the
			// footprint's centre; the border and labels stay upright.
			AffineTransform transform = g2.getTransform();
			if (template.getRotation() != 0)
				g2.rotate(Math.toRadians(template.getRotation()), footprint.getCenterX(), footprint.getCenterY());
			g2.drawImage(img, footprint.x, footprint.y, footprint.width, footprint.height, observer);
			g2.setTransform(transform);
		}

		Color teamColor = D20LF.Team.color(template.getTeam());
		Stroke stroke = g2.getStroke();
		// Line width grows with cell size, one pixel per 16 and at least 1: 64 pixels per cell
		// draws 4-pixel lines.
		int width = Math.max(1, pixelsPerCell / 16);
		g2.setStroke(new BasicStroke(width));
		g2.setColor(teamColor);
		g2.drawRect(footprint.x, footprint.y, footprint.width - 1, footprint.height - 1);
		if (hasFocus || highlighted || opposed) {
			g2.setStroke(new BasicStroke(width * 2));
			// Opposed wins over focus, and focus over highlighted: red, then yellow, then white.
			g2.setColor(opposed ? Color.RED : hasFocus ? Color.YELLOW : Color.WHITE);
			// The ring lies two line widths outside the border so that both stay visible.
			g2.drawRect(footprint.x - width * 2, footprint.y - width * 2, footprint.width + width * 4 - 1, footprint.height + width * 4 - 1);
		}
		// The stroke saved before the border is put back, so later drawing is not affected.
		g2.setStroke(stroke);

		CreatureLabel bottom = template.getBottomLabel();
		// When labels are asked for and the bottom label is off, a name label is drawn in its
		// place without changing the template.
		if (labeled && bottom.getMode() == CreatureLabel.Mode.Off)
			bottom = new CreatureLabel(CreatureLabel.Mode.Name, "");
		CreatureLabel.paintLabels(g2, footprint, pixelsPerCell, teamColor, template.getTopLabel(), bottom, getName());

		if (hasStatusRendered) {
			// Eight icons across the footprint width gives four per row, each a quarter of the
			// width.
			paintStatus(g2, statusBinder, footprint, footprint.width, 8, observer);
			DamagePanel.paintStatus(g2, this, footprint, app);
			CreaturePanel.paintUnderEffect(g2, this, footprint, observer);
		}
	}
}

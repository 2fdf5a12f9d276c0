/*
 * Card row that shows an actor as an ActorButton with its name label beside it. The row holds an
 * array of ActorReferences, and the button, label and tooltips all read the entry at the current
 * index. Assigning actors resets that index to 0 and refreshes the label and tooltips. Clicking
 * the button passes every CreatureReference in the array to the app's recognizeDemand. Static
 * helpers turn a creature list into one reference: a list of several becomes an anonymous
 * "Multiple" placeholder.
 */
package com.calsatro.d20.common.actioncard;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.ActorReference;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.common.util.ImageProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class CardRow_Actor extends JComponent {
	private final AbstractApp _app;

	private final ActorButton _buttonActor;

	private final JLabel _labelActorName;

	private ActorReference[] _actors;

	/**
	 * Set only to 0 in the code shown, so the first assigned actor is always the one displayed.
	 */
	private int _actorIndex;

	public static ActorReference buildReference(AbstractApp app, List<AbstractCreatureInPlay> creatures) {
		// Example: three creatures give Anonymous("Multiple"), one gives a CreatureReference for
		// it, and an empty list throws IllegalArgumentException.
		int size = creatures.size();
		if(size==0)
			throw new IllegalArgumentException("creatures not allowed to be empty");
		else if(size>1)
			return new Anonymous("Multiple");
		else
			return new CreatureReference(creatures.get(0), app);
	}
	
	/**
	 * Placeholder for a group of actors that shows the creature image at index 0 and keeps the
	 * grey outline and empty tooltip from Amorphous.
	 */
	public static class Anonymous extends Amorphous {
		public Anonymous(String name) {
			super(name);
		}

		@Override
		public Image defineImage(ImageProvider imgProvider) {
			return imgProvider.getCreatureImage((short) 0);
		}
	}

	/**
	 * Actor with only a name: it draws a grey outline and has no image and no tooltip, so an
	 * ActorButton shows it as an empty square.
	 */
	public static class Amorphous implements ActorReference {
		private final String _name;

		public Amorphous(String name) {
			_name = name;
		}

		@Override
		public Color defineColor() {
			return Color.GRAY;
		}

		@Override
		public Image defineImage(ImageProvider imgProvider) {
			return null;
		}

		@Override
		public String defineName() {
			return _name;
		}

		@Override
		public String defineTooltip(AbstractApp app) {
			return null;
		}
	}

	public CardRow_Actor(AbstractApp app) {
		_app = app;

		_buttonActor = new ActorButton(app, new ActorControl());

		_labelActorName = D20LF.L.labelCommon("", SwingConstants.LEFT, 30);

		setLayout(new BorderLayout(4, 0));
		setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
		add(_buttonActor, BorderLayout.WEST);
		add(_labelActorName, BorderLayout.CENTER);
	}

	public void assignActor(ActorReference actor) {
		assignActors(new ActorReference[]{actor});
	}

	/**
	 * A non-null array needs at least one entry, because activeActor reads index 0; passing null
	 * clears the label and the button.
	 */
	public void assignActors(ActorReference[] actors) {
		_actors = actors;
		_actorIndex = 0;

		updateView();
	}

	private void updateView() {
		ActorReference actor = activeActor();
		// With no actor the label is set to an empty string, which also clears any tooltip set
		// earlier.
		String name = null != actor ? actor.defineName() : "";
		_labelActorName.setText(name);
		if(_app.showTooltips()){
			_labelActorName.setToolTipText(name);
		}
		// The button does not track actor changes itself, so its tooltip and painting are
		// refreshed here.
		_buttonActor.refreshTooltip();

		repaint();
	}

	private ActorReference activeActor() {
		return null != _actors ? _actors[_actorIndex] : null;
	}

	private class ActorControl implements ActorButton.RenderControl {
		@Override
		public Color defineColor() {
			ActorReference actor = activeActor();
			return null == actor ? null : actor.defineColor();
		}

		@Override
		public Image defineImage() {
			ActorReference actor = activeActor();
			return null == actor ? null : actor.defineImage(_app.accessImageProvider());
		}

		@Override
		public void recognizeClick() {
			// All assigned actors are visited, not only the displayed one; Amorphous and Anonymous
			// entries are skipped.
			for(ActorReference ref: _actors){
				if(ref instanceof CreatureReference)
					_app.recognizeDemand(((CreatureReference) ref).ctr());
			}
		}

		@Override
		public String defineTooltip(AbstractApp app) {
			ActorReference actor = activeActor();
			return null==actor ? null : actor.defineTooltip(app);
		}
	}
}

/*
 * Map tool that walks through an array of declared creature actions and lets the user pick a
 * target for each one in turn by clicking a map cell. Mouse movement records the hovered cell.
 * draw uses that cell for a targeting line from the actor, and updateDropBar uses it for a
 * distance readout. Each confirmed click attaches a target to the current action, hands the action
 * to the app through recognizeAction and advances the index. After the last action the tool marks
 * itself defunct and ends itself.
 */
package com.calsatro.d20.common.map.instrument;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.action.DeclaredCreatureAction;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.skill.DeclaredCreatureSkill;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.common.lf.D20ImageEffects;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.movement.MapObjectMovementModel;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.target.Target_CreatureInPlay;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;

public class MapInstrument_TargetAction extends MapInstrument_Default {
    private final AbstractApp _app;
    /**
     * Index of the action being targeted; it runs from 0 up to _actions.length, and reaching the
     * length means every action has a target.
     */
    private int _actionIndex;
    private final DeclaredCreatureAction[] _actions;
    /**
     * Last hovered cell, or null when the pointer is off the map; it drives both the drawn vector
     * and the distance text.
     */
    private Point _targetLocation;
    /**
     * Set once all actions are targeted, so that draw stops painting a vector for an index that no
     * longer exists.
     */
    private boolean _defunct;
    private MouseEvent _mouseEvent;

    public MapInstrument_TargetAction(AbstractApp app, DeclaredCreatureAction[] actions) {
        super(app.accessMapConsoleView().accessGenericMapView());

        _app = app;
        _actionIndex = 0;
        _actions = actions;
        // Ping state in the main view's top-right panel is switched off only when a main view
        // exists.
        if (_app.accessMainView() != null)
            _app.accessMainView().accessTopRight().setPingState(false);

        _targetLocation = null;
        _defunct = false;

        // Only the first action is examined here; a skill whose options are not targeted goes to
        // recognizeAction at once, without waiting for a click.
        if (_actions[0] == null)
            cancel();
        else if (_actions[0].getAction() instanceof DeclaredCreatureSkill) {
            DeclaredCreatureSkill skillAction = (DeclaredCreatureSkill) _actions[0];
            boolean hasTarget = skillAction.getOptions().isTargeted();
            if (!hasTarget)
                _app.recognizeAction(skillAction);
        }
    }

    public String getName() {
        // The name comes from the first action's type, whichever action is current.
        return "Target " + _actions[0].getType();
    }

    private DeclaredCreatureAction accessAction() {
        return _actions[_actionIndex];
    }

    /**
     * Created by buildDropBar; updateDropBar writes to it, so buildDropBar has to run first.
     */
    private MapInstrumentDropBar_Message _dropBar;

    @Override
    public void updateDropBar() {
        // Guards accessAction, which would index past the array end once every action has been
        // targeted.
        if (_actionIndex >= _actions.length) {
            return;
        }

        StringBuffer buf = new StringBuffer("");

        // Attacks show their to-hit and name, skills show their formatted skill in parentheses
        // plus the skill name, and any other action gets a fixed label.
        if (accessAction() instanceof DeclaredCreatureAttack) {
            DeclaredCreatureAttack action = (DeclaredCreatureAttack) accessAction();
            buf.append(action.formatToHit(_app)).append(" ");
            buf.append(action.formatName());

        } else if (accessAction() instanceof DeclaredCreatureSkill) {
            DeclaredCreatureSkill action = (DeclaredCreatureSkill) accessAction();
            buf.append("(");
            buf.append(action.formatSkill(true)).append(") ");
            buf.append(action.getSkill().getName());
        } else {
            buf.append("Targets action ");
        }

        if (_targetLocation != null) {
            AbstractCreatureInPlay actor = accessAction().getActor();
            Point actFrom = actor.getLocation();

            // Above grid scale 1 the origin moves by half the scale, rounded down by integer
            // division; at scale 5 the actor's point gains 2 on x and on y before distance is
            // measured.
            if (_app.accessMapView().getGridScale() > 1)
                actFrom.setLocation(actFrom.x + _app.accessMapView().getGridScale() / 2, actFrom.y + _app.accessMapView().getGridScale() / 2);

            // Distance follows the app's diagonal-counting setting and is turned into display
            // units by the app.
            int dist = MapObjectMovementModel.resolveDistance(actFrom, _targetLocation, _app.accessCountDiagonalAsExtra());
            String range = accessMapView().accessApp().formatUnits(dist);
            buf.append(" | distance ").append(range);
        } else {
            buf.append(" | out of bounds");
        }

        _dropBar.assignMessage(buf.toString());
    }

    @Override
    protected void leftPressedLogic(MouseEvent me) {

    }

    @Override
    protected void leftReleasedLogic(MouseEvent me) {
        _mouseEvent = me;
        GenericMapView mapView = accessMapView();
        // A null cell means the release was not on a usable cell, so nothing is targeted and the
        // action index stays where it is.
        Point location = resolveLocation_Cell(_mouseEvent, true);

        if (location == null)
            return;

        com.calsatro.d20.common.target.Target_Abstract target;

        // Targets are chosen in this priority: a visible creature, then a marker under the
        // pointer, then a template covering the cell, then an item, then bare ground.
        AbstractCreatureInPlay mob = (AbstractCreatureInPlay) mapView.accessMap().getCreature(location);
        // A player can't target a creature his map doesn't show.
        if (mob != null && mapView.isPC() && !mapView.isCreatureVisible(mob))
            mob = null;
        if (mob != null) {
            // Confirmation is asked only when the clicked creature is the actor itself; declining
            // returns without using up the action.
            boolean targetSelf = mob.matches(accessAction().getActor());
            if (targetSelf && !D20LF.Dlg.showConfirmation(mapView, "Use action on self?"))
                return;

            target = new Target_CreatureInPlay(mob.getUIN(), _app.accessGame());

        } else {
            MapMarker marker = establishMarker(mapView, _mouseEvent);

            MapTemplate template = MapInstrument_Template.findTemplateInCells(location, accessMapView());

            PublicItemInPlay item = accessMapView().accessMap().getItem(location);

            // Each non-creature branch asks for confirmation, and a refusal leaves the current
            // action untargeted so another click can try again.
            if (marker != null) {
                if (!D20LF.Dlg.showConfirmation(mapView, "Use Action with " + marker.getName() + "?"))
                    return;
                target = new com.calsatro.d20.common.target.Target_Cell(location.x, location.y, marker,
                        mapView.accessMap().getName());
            } else if (template != null) {
                if (!D20LF.Dlg.showConfirmation(mapView, "Use Action with " + template.getName() + "?"))
                    return;
                target = new com.calsatro.d20.common.target.Target_Cell(location.x, location.y, template,
                        mapView.accessMap().getName());
            } else if (item != null) {
                if (!D20LF.Dlg.showConfirmation(mapView, "Use Action with " + item.getName() + "?"))
                    return;
                target = new com.calsatro.d20.common.target.Target_ItemInPlay(item);
            } else {
                if (!D20LF.Dlg.showConfirmation(mapView, "Use action on the ground?"))
                    return;

                target = new com.calsatro.d20.common.target.Target_Cell(location.x, location.y, mapView.accessMap().getName());
            }

        }

        confirmTarget(target);
    }

    private MapMarker establishMarker(GenericMapView mapView, MouseEvent me) {
        // Stores the event just as leftReleasedLogic does, then returns the first non-null marker
        // that findMarker reports at the event's pixel point, or null when there is none.
        _mouseEvent = me;

        List<MapMarker> markers;

        markers = MapInstrument_MapMarker.findMarker(mapView, me.getPoint());
        for (MapMarker mapStamp : markers)
            if (mapStamp != null)
                return mapStamp;


        return null;
    }

    private void confirmTarget(com.calsatro.d20.common.target.Target_Abstract target) {
        DeclaredCreatureAction action = accessAction();

        action.setTarget(target);

        _app.recognizeAction(action);

        // With two actions, the first click targets actions[0] and moves the index to 1, which
        // refreshes the drop bar for actions[1]. The second click moves it to 2, equal to the
        // length, so the tool goes defunct and ends.
        if (++_actionIndex >= _actions.length) {
            _defunct = true;
            cancelCurrentInstrument();
        } else
            updateDropBar();
    }

    private void update(MouseEvent me) {
        // Only stores the hovered cell and refreshes the map; the drop bar text is not rebuilt
        // here.
        _targetLocation = resolveLocation_Cell(me, false);

        accessMapView().refresh();
    }

    @Override
    protected void mouseMovedLogic(MouseEvent me) {
        update(me);
    }

    @Override
    protected void mouseDraggedLogic(MouseEvent me) {
        update(me);
    }

    @Override
    public void draw(Graphics2D g2, GenericMapView view) {
        if (_targetLocation != null && !_defunct) {
            AbstractCreatureInPlay attacker = accessAction().getActor();
            // The vector starts at the actor's coordinate closest to the hovered cell, not at the
            // location used for the distance readout.
            Point attackFrom = view.getCreatureCoordClosestToLocation(attacker, _targetLocation);

            D20ImageEffects.drawTargetVector(g2, view, attackFrom, _targetLocation);
        }
    }

    @Override
    public boolean cancel() {

        return true;
    }

    public MapInstrumentDropBar_Abstract buildDropBar() {
        _dropBar = new MapInstrumentDropBar_Message(this, true);

        return _dropBar;
    }
}

/*
 * Map tool that chooses targets for a sequence of declared attacks, one click per attack. Hovering
 * updates the target cell, which feeds the drawn vector and the distance readout. A click attaches
 * either a visible creature or the ground cell as the target and passes the attack to
 * recognizeAttack. The index advances until every attack is used, and then the tool ends itself.
 */
package com.calsatro.d20.common.map.instrument;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20ImageEffects;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.movement.MapObjectMovementModel;
import com.calsatro.d20.common.target.Target_CreatureInPlay;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class MapInstrument_TargetAttack extends MapInstrument_Default {
    private final AbstractApp _app;
    /**
     * Current attack index; it equals _attacks.length once every attack has a target.
     */
    private int _attackIndex;
    private final DeclaredCreatureAttack[] _attacks;
    private Point _targetLocation;
    /**
     * Once set, draw paints nothing, because accessAttack would otherwise index past the array.
     */
    private boolean _defunct;

    public MapInstrument_TargetAttack(AbstractApp app, DeclaredCreatureAttack[] attacks) {
        super(app.accessMapConsoleView().accessGenericMapView());

        _app = app;
        _attackIndex = 0;
        _attacks = attacks;
        if (_app.accessMainView() != null)
            _app.accessMainView().accessTopRight().setPingState(false);

        _targetLocation = null;
        _defunct = false;
    }

    public String getName() {
        return "Target Attack";
    }

    private DeclaredCreatureAttack accessAttack() {
        return _attacks[_attackIndex];
    }

    /**
     * Assigned by buildDropBar; updateDropBar dereferences it, so the bar must be built before any
     * update.
     */
    private MapInstrumentDropBar_Message _dropBar;

    @Override
    public void updateDropBar() {
        // Stops formatting once all attacks are used, since accessAttack would go out of range.
        if (_attackIndex >= _attacks.length)
            return;

        StringBuffer buf = new StringBuffer(accessAttack().formatToHit(_app)).append(" ");

        buf.append(accessAttack().formatName());

        if (_targetLocation != null) {
            AbstractCreatureInPlay attacker = accessAttack().getAttacker();
            Point attackFrom = attacker.getLocation();

            // Above grid scale 1 the attacker's point is offset by half the scale with integer
            // division, so scale 3 adds 1 to x and to y.
            if (_app.accessMapView().getGridScale() > 1)
                attackFrom.setLocation(attackFrom.x + _app.accessMapView().getGridScale() / 2, attackFrom.y + _app.accessMapView().getGridScale() / 2);


            int dist = MapObjectMovementModel.resolveDistance(attackFrom, _targetLocation, _app.accessCountDiagonalAsExtra());
            String range = accessMapView().accessApp().formatUnits(dist);
            buf.append(" | distance ").append(range);
        } else
            buf.append(" | out of bounds");

        _dropBar.assignMessage(buf.toString());
    }

    @Override
    protected void leftPressedLogic(MouseEvent me) {

    }

    @Override
    protected void leftReleasedLogic(MouseEvent me) {
        GenericMapView mapView = accessMapView();
        Point location = resolveLocation_Cell(me, true);

        if (location == null)
            return;

        com.calsatro.d20.common.target.Target_Abstract target;

        // Any cell without a visible creature is treated as ground, even if other map objects lie
        // there.
        AbstractCreatureInPlay mob = (AbstractCreatureInPlay) mapView.accessMap().getCreature(location);
        // A player can't target a creature his map doesn't show.
        if (mob != null && mapView.isPC() && !mapView.isCreatureVisible(mob))
            mob = null;
        if (mob != null) {
            boolean targetSelf = mob.matches(accessAttack().getAttacker());
            // Attacking oneself and attacking the ground each need confirmation; answering no
            // returns with the same attack still waiting for a target.
            if (targetSelf && !D20LF.Dlg.showConfirmation(mapView, "Attack self?"))
                return;

            target = new Target_CreatureInPlay(mob.getUIN(), _app.accessGame());

        } else {
            if (!D20LF.Dlg.showConfirmation(mapView, "Attack the ground?"))
                return;

            target = new com.calsatro.d20.common.target.Target_Cell(location.x, location.y, mapView.accessMap().getName());

        }

        confirmTarget(target);
    }

    private void confirmTarget(com.calsatro.d20.common.target.Target_Abstract target) {
        DeclaredCreatureAttack attack = accessAttack();

        attack.setTarget(target);

        _app.recognizeAttack(attack);

        // With three attacks, the third confirmed click lifts the index to 3, marks the tool
        // defunct and ends it; earlier clicks only refresh the drop bar text for the next attack.
        if (++_attackIndex >= _attacks.length) {
            _defunct = true;
            cancelCurrentInstrument();
        } else
            updateDropBar();
    }

    private void update(MouseEvent me) {
        // Stores the hovered cell, which is null off the map, and refreshes the map so that draw
        // shows the new vector.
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
            AbstractCreatureInPlay attacker = accessAttack().getAttacker();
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

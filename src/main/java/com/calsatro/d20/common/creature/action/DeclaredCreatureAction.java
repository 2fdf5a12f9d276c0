/*
 * Holds an action a creature has declared, before it is resolved, together with its position
 * index, the acting creature and an optional target. The action itself is untyped. A transient
 * flag records whether a player declared it, so that flag is lost on serialization.
 */
package com.calsatro.d20.common.creature.action;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.target.Target_Abstract;

import java.io.Serializable;

public class DeclaredCreatureAction implements Serializable {

    private static final long serialVersionUID = -2716929207876575878L;

    private Object _action;

    private final int _index;

    private AbstractCreatureInPlay _actor;

    private Target_Abstract _target;

    private transient boolean _fromPlayer;

    /**
     * Shared by all instances; each constructor call overwrites it from the rules lookup, and a
     * failed lookup keeps the previous value, which starts at -127.
     */
    private static byte NONE = -127;

    public DeclaredCreatureAction(Object action, int index, AbstractCreatureInPlay actor) {
        _action = action;
        _index = index;
        _actor = actor;

        try {
            NONE = (Byte) Rules.getInstance().getFieldValue("Rules.Ability.NONE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getType() {
        return "Action";
    }

    public void markPlayer() {
        _fromPlayer = true;
    }

    public boolean isMarkedPlayer() {
        return _fromPlayer;
    }

    public Object getAction() {
        return _action;
    }

    public AbstractCreatureInPlay getActor() {
        return _actor;
    }

    public int getIndex() {
        return _index;
    }

    public void setAction(Object action) {
        _action = action;
    }

    public void setActor(AbstractCreatureInPlay actor) {
        _actor = actor;
    }

    public void setTarget(Target_Abstract target) {
        _target = target;
    }

    public Target_Abstract getTarget() {
        return _target;
    }

    public String toString() {
        return "";
    }

    /**
     * Final and delegating to Object.equals, so two declarations are equal only when they are the
     * same object.
     */
    public final boolean equals(Object o) {
        return super.equals(o);
    }
}

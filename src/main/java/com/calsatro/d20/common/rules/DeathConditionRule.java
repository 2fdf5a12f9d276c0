/*
 * Abstract base for rules that turn a creature's hit points into a DeathCondition, with each rule
 * also supplying its own Swing editor. A single ChangeListener, set through setListener, is told
 * when an editor accepts a change. The editor component is built on the first peekContent call and
 * reused after that. Both fields are transient, so after deserialization they are null until set
 * again or rebuilt.
 */
package com.calsatro.d20.common.rules;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;

import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class DeathConditionRule implements Serializable {
    private static final long serialVersionUID = 7244033474752972254L;
    private transient ChangeListener _listener;
    private transient JComponent _content;

    public enum DeathCondition {
        Alive,
        Disabled,
        Dying,
        Dead
    }

    public final void setListener(ChangeListener listener) {
        _listener = listener;
    }

    protected final void notifyListener() {
        // Dereferences _listener directly, so setListener must have been called before any editor
        // action reaches this.
        _listener.stateChanged(new ChangeEvent(this));
    }

    public abstract String getName();

    public abstract DeathCondition resolve(AbstractApp<?> app, int hp, CreatureTemplate ctr);

    public final JComponent peekContent() {
        // Built lazily so the Swing component exists only once asked for, and once per instance.
        if (null == _content)
            _content = buildContent();
        return _content;
    }

    protected abstract JComponent buildContent();

    @Override
    public final String toString() {
        return getName();
    }

    public final boolean equals(DeathConditionRule other) {
        return getName().equals(other.getName());
    }
}

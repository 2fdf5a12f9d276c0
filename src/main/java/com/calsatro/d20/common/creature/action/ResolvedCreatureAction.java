/*
 * Pairs a declared action with the properties produced by resolving it; getProperty reads straight
 * from the Properties map and returns null for an absent key.
 */
package com.calsatro.d20.common.creature.action;

import java.util.Properties;

public class ResolvedCreatureAction {

    private DeclaredCreatureAction _action;

    private Properties _properties;

    public ResolvedCreatureAction(DeclaredCreatureAction action, Properties properties) {
        _action = action;
        _properties = properties;
    }

    public DeclaredCreatureAction getAction() {
        return _action;
    }

    public Object getProperty(String property) {
        return _properties.get(property);
    }
}

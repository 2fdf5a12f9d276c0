package com.ralvavia.plugin.api.rules;

/**
 * A plugin providing the rules implementation of a game system.
 */
public interface RulesPlugin {

    /**
     * Relative path ending in a slash, so a name can be appended directly.
     */
    public static final String ADD_ON_ROOT_DIR = "judge/addon/rules/";


    public Class getRulesClass();

    public String getGameSystemName();

}

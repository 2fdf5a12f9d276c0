/*
 * Contract for a plugin that provides a named SRD panel built from the given services, handles
 * search queries and exposes an observable list of known creature names.
 */
package com.ralvavia.plugin.api.srd;

import javafx.collections.ObservableList;

import javax.swing.JComponent;

public interface SRDPlugin {

    public static final String ADD_ON_ROOT_DIR = "judge/addon/";

    public String peekName();

    public JComponent buildContent(SRDServices services);

    public void searchSRD(String query);

    public ObservableList<String> peekKnownCreatures();

}

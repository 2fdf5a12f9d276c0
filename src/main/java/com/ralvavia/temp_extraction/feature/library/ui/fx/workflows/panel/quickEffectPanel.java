/*
 * JavaFX vertical box that keeps a FeatureBehavior's list of effects, fetched once in the
 * constructor, together with the app reference, for building its content.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.calsatro.d20.common.AbstractApp;

import java.util.List;

import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class quickEffectPanel extends VBox {

    private List<FeatureEffect> _effects;

    private AbstractApp _app;

    public quickEffectPanel(FeatureBehavior featureBehavior, AbstractApp abstractApp){
        this._effects = featureBehavior.getFeatureEffects();
        this._app = abstractApp;
    }


    public void buildContent(){


        GridPane pane = new GridPane();

    }

}

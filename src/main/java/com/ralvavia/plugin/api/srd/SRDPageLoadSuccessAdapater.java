/*
 * Listens to a WebEngine load worker's state and calls onSuccess each time the state changes to
 * SUCCEEDED. bind and unbind attach it to an engine's worker or detach it. A subclass that unbinds
 * itself inside onSuccess acts only once, as the tab listeners do.
 */
package com.ralvavia.plugin.api.srd;

import com.evrenix.util.LoggingManager;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;

import org.apache.logging.log4j.Logger;

/**
 * An example of registrable success listener
 * <pre>
 * new SRDPageLoadSuccessAdapater() {
 *      @Override
 *      protected void onSuccess() {
 *
 *      }
 *  }.bind(_webView.getEngine()) ;
 * </pre>
 */
public abstract class SRDPageLoadSuccessAdapater implements ChangeListener<Worker.State> {

    private static final Logger lg = LoggingManager.getLogger(SRDPageLoadSuccessAdapater.class);

    @Override
    public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldState, Worker.State newState) {
        // Every other state, including FAILED and CANCELLED, is ignored, so a failed load never
        // calls onSuccess.
        if (newState == Worker.State.SUCCEEDED) {
            lg.debug("Load succeeded");
            onSuccess();
        }
    }

    protected abstract void onSuccess();

    /**
     * Binding twice registers the listener twice, so onSuccess would then run twice per successful
     * load.
     */
    public final void bind(WebEngine engine) {
        engine.getLoadWorker().stateProperty().addListener(this);
    }

    public final void unbind(WebEngine engine) {
        engine.getLoadWorker().stateProperty().removeListener(this);
    }
}

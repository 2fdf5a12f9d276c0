/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.frame;

import com.teamdev.jxbrowser.js.JsObject;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;

import netscape.javascript.JSObject;

/** The main frame of a loaded page. */
public final class Frame {

    private final WebEngine _engine;

    public Frame(WebEngine engine) {
        _engine = engine;
    }

    /** Runs the script in the page (on the JavaFX thread) and returns its result; page objects come back as JsObject. */
    @SuppressWarnings("unchecked")
    public <T> T executeJavaScript(String script) {
        Callable<Object> run = () -> {
            Object result = _engine.executeScript(script);
            // Whole numbers may come back as Integer, where JxBrowser always gives Double.
            return result instanceof JSObject ? new JsObject((JSObject) result) : result;
        };
        try {
            if (Platform.isFxApplicationThread()) {
                return (T) run.call();
            }
            FutureTask<Object> task = new FutureTask<>(run);
            Platform.runLater(task);
            return (T) task.get();
        } catch (Exception e) {
            throw new IllegalStateException("Script failed: " + script, e);
        }
    }
}

/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.js;

import netscape.javascript.JSObject;

/** A JavaScript object of a page; Java objects put on it are callable from the page's scripts. */
public final class JsObject {

    private final JSObject _object;

    public JsObject(JSObject object) {
        _object = object;
    }

    public void putProperty(String name, Object value) {
        _object.setMember(name, value);
    }

    /**
     * JxBrowser returns an Optional here; this returns the bare member.
     */
    public Object property(String name) {
        return _object.getMember(name);
    }
}

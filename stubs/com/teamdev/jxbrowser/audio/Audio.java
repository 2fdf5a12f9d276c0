/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.audio;

import java.util.function.Consumer;

/** Mutes a browser's page: media elements are muted through script once a page is loaded. */
public final class Audio {

    private final Consumer<Boolean> _apply;
    private volatile boolean _muted;

    public Audio(Consumer<Boolean> apply) {
        _apply = apply;
    }

    public boolean isMuted() {
        return _muted;
    }

    /**
     * JxBrowser mutes all sound; here only page audio and video elements.
     */
    public void mute() {
        _muted = true;
        _apply.accept(true);
    }

    public void unmute() {
        _muted = false;
        _apply.accept(false);
    }
}

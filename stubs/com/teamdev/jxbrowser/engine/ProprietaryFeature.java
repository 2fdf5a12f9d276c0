/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.engine;

/** Codecs Chromium can be asked to enable; WebView plays what the platform's media stack offers. */
public enum ProprietaryFeature {
    AAC, H_264, WIDEVINE
}

/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.frame.Frame;

/** Called each time a page has loaded, so that Java objects can be put on its window. */
@FunctionalInterface
public interface InjectJsCallback {

    Response on(Params params);

    final class Params {
        private final Frame _frame;

        public Params(Frame frame) {
            _frame = frame;
        }

        public Frame frame() {
            return _frame;
        }
    }

    final class Response {
        private static final Response PROCEED = new Response();

        private Response() {
        }

        public static Response proceed() {
            return PROCEED;
        }
    }
}

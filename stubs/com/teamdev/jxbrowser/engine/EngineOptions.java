/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.engine;

import java.nio.file.Path;

/** The options an engine is built with; WebView uses the user data folder, the rest only matter to Chromium. */
public final class EngineOptions {

    private final RenderingMode _mode;
    private Path _userDataDir;

    private EngineOptions(RenderingMode mode) {
        _mode = mode;
    }

    public static Builder newBuilder(RenderingMode mode) {
        return new Builder(new EngineOptions(mode));
    }

    public RenderingMode renderingMode() {
        return _mode;
    }

    public Path userDataDir() {
        return _userDataDir;
    }

    public static final class Builder {
        private final EngineOptions _options;

        private Builder(EngineOptions options) {
            _options = options;
        }

        /**
         * These calls ignore their argument and change nothing, while JxBrowser sets each as an
         * engine option.
         */
        public Builder disableWebSecurity() { return this; }

        public Builder disableSandbox() { return this; }

        public Builder disableChromiumTraffic() { return this; }

        public Builder language(Language language) { return this; }

        public Builder enableAutoplay() { return this; }

        public Builder allowFileAccessFromFiles() { return this; }

        public Builder enableProprietaryFeature(ProprietaryFeature feature) { return this; }

        public Builder addSwitch(String chromiumSwitch) { return this; }

        public Builder remoteDebuggingPort(int port) { return this; }

        public Builder userDataDir(Path dir) {
            _options._userDataDir = dir;
            return this;
        }

        public EngineOptions build() {
            return _options;
        }
    }
}

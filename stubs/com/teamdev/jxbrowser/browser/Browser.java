/*
 * Stand-in for the JxBrowser API (a commercial Chromium engine that no registry serves): only the members this
 * program calls, handing on to the JavaFX WebView engine (javafx-web).
 */
package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.audio.Audio;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.event.BrowserClosed;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.navigation.NavigationException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.web.WebView;

/** One page: a JavaFX WebView whose engine loads the URLs and runs the injected callbacks once a page has loaded. */
public final class Browser {

    private static final long LOAD_TIMEOUT_SECONDS = 45;

    private final Engine _engine;
    private final WebView _view;
    private final Navigation _navigation = new Navigation(this);
    private final Audio _audio = new Audio(muted -> muteMedia(muted));
    private final BrowserSettings _settings;
    private final Subscription.Observers _observers = new Subscription.Observers();
    private final Map<Class<?>, Object> _callbacks = new LinkedHashMap<>();
    private volatile boolean _closed;

    public Browser(Engine engine) {
        _engine = engine;
        _view = onFxThread(() -> {
            WebView view = new WebView();
            if (engine.options().userDataDir() != null) {
                view.getEngine().setUserDataDirectory(engine.options().userDataDir().toFile());
            }
            view.getEngine().getLoadWorker().stateProperty().addListener((o, was, state) -> {
                // The inject callback runs only after the page has loaded and its own scripts have
                // run, whereas JxBrowser calls it before any page script runs.
                if (state == Worker.State.SUCCEEDED) {
                    pageLoaded();
                }
            });
            return view;
        });
        _settings = new BrowserSettings(transparent -> Platform.runLater(
                () -> _view.setPageFill(transparent ? javafx.scene.paint.Color.TRANSPARENT : javafx.scene.paint.Color.WHITE)));
    }

    /** The WebView showing this browser's page (for the browser views). */
    public WebView webView() {
        return _view;
    }

    public Engine engine() {
        return _engine;
    }

    public Navigation navigation() {
        return _navigation;
    }

    public Audio audio() {
        return _audio;
    }

    public BrowserSettings settings() {
        return _settings;
    }

    public Optional<Frame> mainFrame() {
        checkOpen();
        boolean loaded = onFxThread(() -> _view.getEngine().getDocument() != null);
        return loaded ? Optional.of(new Frame(_view.getEngine())) : Optional.empty();
    }

    @SuppressWarnings("unchecked")
    public synchronized <C> C set(Class<C> type, C callback) {
        _callbacks.put(type, callback);
        return callback;
    }

    @SuppressWarnings("unchecked")
    public synchronized <C> Optional<C> get(Class<C> type) {
        return Optional.ofNullable((C) _callbacks.get(type));
    }

    public synchronized <C> void remove(Class<C> type) {
        _callbacks.remove(type);
    }

    public <E> Subscription on(Class<E> type, Observer<E> observer) {
        return _observers.add(type, observer);
    }

    public boolean isClosed() {
        return _closed;
    }

    public void close() {
        if (_closed) {
            return;
        }
        _closed = true;
        Platform.runLater(() -> _view.getEngine().load(null));
        _observers.fire(new BrowserClosed(this));
    }

    /** Loads the URL; with wait, blocks until it has loaded and throws NavigationException when it failed. */
    public void load(String url, boolean wait) {
        checkOpen();
        CountDownLatch done = new CountDownLatch(1);
        Worker.State[] end = new Worker.State[1];
        Platform.runLater(() -> {
            Worker<Void> worker = _view.getEngine().getLoadWorker();
            worker.stateProperty().addListener(new javafx.beans.value.ChangeListener<Worker.State>() {
                @Override
                public void changed(javafx.beans.value.ObservableValue<? extends Worker.State> o, Worker.State was, Worker.State state) {
                    if (state == Worker.State.SUCCEEDED || state == Worker.State.FAILED || state == Worker.State.CANCELLED) {
                        end[0] = state;
                        worker.stateProperty().removeListener(this);
                        done.countDown();
                    }
                }
            });
            _view.getEngine().load(url);
        });
        if (!wait || Platform.isFxApplicationThread()) {
            return;
        }
        try {
            if (!done.await(LOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw new NavigationException("Timed out loading " + url);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new NavigationException("Interrupted loading " + url);
        }
        if (end[0] != Worker.State.SUCCEEDED) {
            throw new NavigationException("Could not load " + url);
        }
    }

    private void pageLoaded() {
        InjectJsCallback inject = get(InjectJsCallback.class).orElse(null);
        if (inject != null) {
            inject.on(new InjectJsCallback.Params(new Frame(_view.getEngine())));
        }
        if (_audio.isMuted()) {
            muteMedia(true);
        }
    }

    private void muteMedia(boolean muted) {
        Platform.runLater(() -> {
            if (_view.getEngine().getDocument() != null) {
                _view.getEngine().executeScript("document.querySelectorAll('audio,video').forEach(function(m){m.muted="
                        + muted + ";});");
            }
        });
    }

    private void checkOpen() {
        if (_closed) {
            throw new IllegalStateException("The browser is closed");
        }
    }

    private static <T> T onFxThread(java.util.concurrent.Callable<T> call) {
        try {
            if (Platform.isFxApplicationThread()) {
                return call.call();
            }
            try {
                // Starts the JavaFX toolkit if it is not running yet, which JxBrowser's own
                // Browser does not need.
                Platform.startup(() -> { });
            } catch (IllegalStateException alreadyRunning) {
                // the toolkit is running already
            }
            FutureTask<T> task = new FutureTask<>(call);
            Platform.runLater(task);
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

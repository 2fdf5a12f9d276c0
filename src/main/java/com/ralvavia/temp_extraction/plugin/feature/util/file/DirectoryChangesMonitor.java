/*
 * Watches one directory with the NIO WatchService on whatever thread calls run. It logs each
 * create, modify and delete event and passes the entry's file name to the matching optional
 * callback. Callbacks are set through the setters before run starts, and a kind with no callback
 * is only logged. The loop blocks on take, dispatches every polled event and resets the key. It
 * ends when the key turns invalid, the thread is interrupted or registration throws an
 * IOException.
 */
package com.ralvavia.temp_extraction.plugin.feature.util.file;

import com.evrenix.util.LoggingManager;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Optional;
import java.util.function.Function;

import org.apache.logging.log4j.Logger;

public class DirectoryChangesMonitor implements Runnable {

    private static final Logger lg = LoggingManager.getLogger(DirectoryChangesMonitor.class);

    private Path path;
    /**
     * Each callback starts empty so apply can skip kinds with no handler; the function's return
     * value is discarded.
     */
    private Optional<Function<Path, ?>> onDelete = Optional.empty();
    private Optional<Function<Path, ?>> onCreate = Optional.empty();
    private Optional<Function<Path, ?>> onUpdate = Optional.empty();

    public DirectoryChangesMonitor(Path path) {
        this.path = path;
    }

    public void setOnCreate(Function<Path, ?> onCreate) {
        this.onCreate = Optional.of(onCreate);
    }

    public void setOnDelete(Function<Path, ?> onDelete) {
        this.onDelete = Optional.of(onDelete);
    }

    public void setOnUpdate(Function<Path, ?> onUpdate) {
        this.onUpdate = Optional.of(onUpdate);
    }

    /**
     * Only the three registered kinds match a branch, so an OVERFLOW event falls through every
     * test and is ignored.
     */
    private void printEvent(WatchEvent<?> event) {
        WatchEvent.Kind<?> kind = event.kind();
        if (kind.equals(StandardWatchEventKinds.ENTRY_CREATE)) {
            Path pathCreated = (Path) event.context();
            lg.info("Entry created:" + pathCreated);
            apply(onCreate, pathCreated);
        } else if (kind.equals(StandardWatchEventKinds.ENTRY_DELETE)) {
            Path pathDeleted = (Path) event.context();
            lg.info("Entry deleted:" + pathDeleted);
            apply(onDelete, pathDeleted);
        } else if (kind.equals(StandardWatchEventKinds.ENTRY_MODIFY)) {
            Path pathModified = (Path) event.context();
            lg.info("Entry modified:" + pathModified);
            apply(onUpdate, pathModified);
        }
    }

    private void apply(Optional<Function<Path, ?>> optional, Path path) {
        if (optional.isPresent()) {
            // The event context is a path relative to the watched directory, and getFileName
            // reduces it to its last name element.
            optional.get().apply(path.getFileName());
        }
    }

    @Override
    public void run() {
        WatchService watchService;
        try {
            watchService = path.getFileSystem().newWatchService();
            path.register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY,
                    StandardWatchEventKinds.ENTRY_DELETE);

            WatchKey watchKey;
            do {
                // take blocks until the key is signalled; an interrupt here throws
                // InterruptedException, which leaves the loop through the catch below.
                watchKey = watchService.take();
                for (WatchEvent<?> event : watchKey.pollEvents()) {
                    printEvent(event);
                }
            } while (watchKey.reset());
            // Reaching this point means reset returned false, so the key can deliver no more
            // events, for example after the watched directory is removed.
            lg.info("No longer valid");
            watchKey.cancel();
            watchService.close();
        } catch (InterruptedException ex) {
            lg.info("interrupted. Goodbye");
        } catch (IOException ex) {
            lg.error(ex);
        }

    }
}

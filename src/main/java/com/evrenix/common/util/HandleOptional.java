package com.evrenix.common.util;

import java.util.Optional;
import java.util.function.Consumer;

/**
 * A {@link Handle} holding an {@link Optional} value.
 *
 * @param <T>
 */

public class HandleOptional<T> extends Handle<Optional<T>> {

    public HandleOptional() {
        // Starts with an empty Optional.
        this(null);
    }

    /**
     * @param initialValue the _value to poke, it will be wrapped by {@link Optional}
     */
    public HandleOptional(T initialValue) {
        super(Optional.ofNullable(initialValue));
    }

    public final void pokeOpt(final T value) {
        // Optional.of throws NullPointerException for null; use setVal(Optional.empty()) to clear.
        setVal(Optional.of(value));
    }

    public final T peekOpt() {
        // Throws NoSuchElementException when empty; check isPresent first.
        return getVal().get();
    }

    /**
     *
     * @param consumer
     * @see Optional#ifPresent(java.util.function.Consumer)
     */
    public final void ifPresent(final Consumer<T> consumer) {
        getVal().ifPresent(consumer);
    }

    /**
     * @return see {@link Optional#isPresent()}
     */
    public final boolean isPresent() {
        return getVal().isPresent();
    }

}

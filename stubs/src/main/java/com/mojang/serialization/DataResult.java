// Stand-in for DataFixerUpper's DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final Optional<R> result;
    private final Optional<Error<R>> error;

    private DataResult(Optional<R> result, Optional<Error<R>> error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(Optional.of(value), Optional.empty());
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        // Builds the message at once, while DataFixerUpper keeps the supplier for later.
        return new DataResult<>(Optional.empty(), Optional.of(new Error<>(message.get())));
    }

    public Optional<R> result() { return result; }

    public Optional<Error<R>> error() { return error; }

    public record Error<R>(String message) {
    }
}

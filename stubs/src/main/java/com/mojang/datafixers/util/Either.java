// Stand-in for DataFixerUpper's Either.
package com.mojang.datafixers.util;

import java.util.Optional;

public record Either<L, R>(Optional<L> left, Optional<R> right) {

    /**
     * Only left can be built here, while DataFixerUpper's Either also has right.
     */
    public static <L, R> Either<L, R> left(L value) { return new Either<>(Optional.of(value), Optional.empty()); }
}

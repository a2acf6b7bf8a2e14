/*
 * Extension helpers that turn nullable values into Arrow Either or Option results, and let a chain
 * run a side effect on one branch while passing the same value on unchanged.
 */
package com.melmeza.video_10_21.Utils

import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.Some

/**
 * A null receiver becomes Left from f, so f only runs for null; for example 5.toEither { "missing"
 * } gives Right(5).
 */
fun <L, R> R.toEither(f: () -> L): Either<L, R> = Option.fromNullable(this).toEither(f)

/**
 * Some with a Right's value, None for a Left or for a Right that holds null.
 */
fun <L, R> Either<L, R>.orNone(): Option<R> = fold({ None }, { Option.fromNullable(it) })

/**
 * Returns the receiver itself, so effectRight or further calls can follow in the same chain.
 */
inline fun <L, R> Either<L, R>.effectLeft(sideEffect: (L) -> Unit): Either<L, R> {
    if (this is Either.Left) sideEffect(a)
    return this
}

inline fun <L, R> Either<L, R>.effectRight(sideEffect: (R) -> Unit): Either<L, R> {
    if (this is Either.Right) sideEffect(b)
    return this
}

/**
 * The effect runs only for None.
 */
inline fun <T> Option<T>.effectIfNull(sideEffect: () -> Unit): Option<T> {
    if (this is None) sideEffect()
    return this
}

inline fun <T> Option<T>.effectIfSome(sideEffect: (T) -> Unit): Option<T> {
    if (this is Some) sideEffect(t)
    return this
}

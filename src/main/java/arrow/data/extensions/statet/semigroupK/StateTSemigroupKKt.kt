/*
 * Wraps StateTSemigroupK as top-level functions. Each call builds an instance from the given
 * Monad<F> and SemigroupK<F> through StateT.Companion.semigroupK, delegates combineK or algebra to
 * it, and casts the result back to the concrete StateT or Semigroup type.
 */
package arrow.data.extensions.statet.semigroupK

import arrow.Kind
import arrow.data.ForStateT
import arrow.data.StateT
import arrow.data.extensions.StateTSemigroupK
import arrow.typeclasses.Monad
import arrow.typeclasses.Semigroup
import arrow.typeclasses.SemigroupK

/**
 * The receiver is combined with arg1 in that order, and the result is downcast from its Kind form
 * to StateT.
 */
fun <F, S, A> Kind<Kind<Kind<ForStateT, F>, S>, A>.combineK(
    FF: Monad<F>,
    SS: SemigroupK<F>,
    arg1: Kind<Kind<Kind<ForStateT, F>, S>, A>
): StateT<F, S, A> = StateT.semigroupK<F, S>(FF, SS).run { this@combineK.combineK<A>(arg1) as StateT<F, S, A> }

fun <F, S, A> algebra(FF: Monad<F>, SS: SemigroupK<F>): Semigroup<Kind<Kind<Kind<ForStateT, F>, S>, A>> =
  StateT.semigroupK<F, S>(FF, SS).algebra<A>() as Semigroup<Kind<Kind<Kind<ForStateT, F>, S>, A>>

fun <F, S> StateT.Companion.semigroupK(FF: Monad<F>, SS: SemigroupK<F>): StateTSemigroupK<F, S> =
    object : StateTSemigroupK<F, S> {
        override fun FF(): Monad<F> = FF

        override fun SS(): SemigroupK<F> = SS
    }

/*
 * Provides top-level choose overloads for two to ten StateT branches, plus a factory that builds a
 * StateT decidable instance from a caller-supplied Decidable and Monad for F. Each overload
 * creates a new instance through StateT.decidable, calls that instance's own choose with the
 * branches and the splitting function unchanged, and casts the returned Kind back to StateT. No
 * state is kept between calls, and the two instances passed in are only handed on to the new
 * object.
 */
package arrow.data.extensions.statet.decidable

import arrow.Kind
import arrow.core.Either
import arrow.data.StateT
import arrow.data.StateTPartialOf
import arrow.data.extensions.StateTDecidableInstante
import arrow.typeclasses.Decidable
import arrow.typeclasses.Monad

/**
 * Two-branch form: by their types, a Left(a) from arg2 fits only arg0 and a Right(b) only arg1. A
 * new instance is built on every call, so nothing is cached between calls.
 */
fun <F, S, A, B, Z> choose(DFFF: Decidable<F>, MFFFF: Monad<F>, arg0: Kind<StateTPartialOf<F, S>, A>,
                      arg1: Kind<StateTPartialOf<F, S>, B>, arg2: (Z) -> Either<A, B>): StateT<F, S, Z> = StateT.decidable<F, S>(DFFF, MFFFF).run {
  // Inside run this resolves to the instance's member choose, not back to this function, because
  // these top-level overloads also need the Decidable and Monad arguments. The cast throws
  // ClassCastException if the instance returns a Kind that is not a StateT.
  choose(arg0, arg1, arg2) as StateT<F, S, Z>
}

/**
 * Three branches are reached through nested Either: Left(a) fits arg0, Right(Left(b)) fits arg1
 * and Right(Right(c)) fits arg2.
 */
fun <F, S, A, B, C, Z> choose(DFFF: Decidable<F>, MFFFF: Monad<F>, arg0: Kind<StateTPartialOf<F, S>, A>,
                         arg1: Kind<StateTPartialOf<F, S>, B>, arg2: Kind<StateTPartialOf<F, S>, C>, arg3: (Z) -> Either<A, Either<B, C>>): StateT<F, S, Z> = StateT.decidable<F, S>(DFFF, MFFFF).run {
  choose(arg0, arg1, arg2, arg3) as StateT<F, S, Z>
}

/**
 * Each further branch adds one level of Right nesting. With four branches, Right(Right(Left(c)))
 * carries a C, and only arg2 accepts a C.
 */
fun <F, S, A, B, C, D, Z> choose(DFFF: Decidable<F>, MFFFF: Monad<F>, arg0: Kind<StateTPartialOf<F, S>, A>,
                            arg1: Kind<StateTPartialOf<F, S>, B>, arg2: Kind<StateTPartialOf<F, S>, C>, arg3: Kind<StateTPartialOf<F, S>, D>, arg4: (Z) -> Either<A, Either<B, Either<C, D>>>): StateT<F, S, Z> = StateT.decidable<F, S>(DFFF, MFFFF).run {
  choose(arg0, arg1, arg2, arg3, arg4) as StateT<F, S, Z>
}

/**
 * Five branches: the last two, D and E, sit in the innermost Either, three Right levels deep.
 */
fun <F, S, A, B, C, D, E, Z> choose(DFFF: Decidable<F>, MFFFF: Monad<F>, arg0: Kind<StateTPartialOf<F, S>, A>,
                               arg1: Kind<StateTPartialOf<F, S>, B>, arg2: Kind<StateTPartialOf<F, S>, C>, arg3: Kind<StateTPartialOf<F, S>, D>,
                               arg4: Kind<StateTPartialOf<F, S>, E>, arg5: (Z) -> Either<A, Either<B, Either<C, Either<D, E>>>>): StateT<F, S, Z> = StateT.decidable<F, S>(DFFF, MFFFF).run {
  choose(arg0, arg1, arg2, arg3, arg4, arg5) as StateT<F, S, Z>
}

/**
 * FF names the sixth branch type, since F already names the effect type.
 */
fun <F, S, A, B, C, D, E, FF, Z> choose(DFFF: Decidable<F>, MFFFF: Monad<F>, arg0: Kind<StateTPartialOf<F, S>, A>,
                                  arg1: Kind<StateTPartialOf<F, S>, B>, arg2: Kind<StateTPartialOf<F, S>, C>, arg3: Kind<StateTPartialOf<F, S>, D>,
                                  arg4: Kind<StateTPartialOf<F, S>, E>, arg5: Kind<StateTPartialOf<F, S>, FF>, arg6: (Z) -> Either<A, Either<B, Either<C, Either<D, Either<E, FF>>>>>): StateT<F, S, Z> = StateT.decidable<F, S>(DFFF, MFFFF).run {
  choose(arg0, arg1, arg2, arg3, arg4, arg5, arg6) as StateT<F, S, Z>
}

/**
 * Seven branches, forwarded unchanged with arg7 as the splitting function.
 */
fun <F, S, A, B, C, D, E, FF, G, Z> choose(DFFF: Decidable<F>, MFFFF: Monad<F>, arg0: Kind<StateTPartialOf<F, S>, A>,
                                    arg1: Kind<StateTPartialOf<F, S>, B>, arg2: Kind<StateTPartialOf<F, S>, C>, arg3: Kind<StateTPartialOf<F, S>, D>,
                                    arg4: Kind<StateTPartialOf<F, S>, E>, arg5: Kind<StateTPartialOf<F, S>, FF>, arg6: Kind<StateTPartialOf<F, S>, G>, arg7: (Z) -> Either<A, Either<B, Either<C, Either<D, Either<E, Either<FF, G>>>>>>): StateT<F, S, Z> = StateT.decidable<F, S>(DFFF, MFFFF).run {
  choose(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7) as StateT<F, S, Z>
}

/**
 * Eight branches. By its type, a value ending in H lies seven Right levels deep and fits only
 * arg7.
 */
fun <F, S, A, B, C, D, E, FF, G, H, Z> choose(DFFF: Decidable<F>, MFFFF: Monad<F>, arg0: Kind<StateTPartialOf<F, S>, A>,
                                       arg1: Kind<StateTPartialOf<F, S>, B>, arg2: Kind<StateTPartialOf<F, S>, C>, arg3: Kind<StateTPartialOf<F, S>, D>,
                                       arg4: Kind<StateTPartialOf<F, S>, E>, arg5: Kind<StateTPartialOf<F, S>, FF>, arg6: Kind<StateTPartialOf<F, S>, G>,
                                       arg7: Kind<StateTPartialOf<F, S>, H>, arg8: (Z) -> Either<A, Either<B, Either<C, Either<D, Either<E, Either<FF, Either<G, H>>>>>>>): StateT<F, S, Z> = StateT.decidable<F, S>(DFFF, MFFFF).run {
  choose(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8) as StateT<F, S, Z>
}

/**
 * Nine branches, forwarded in the same order to the instance.
 */
fun <F, S, A, B, C, D, E, FF, G, H, I, Z> choose(DFFF: Decidable<F>, MFFFF: Monad<F>, arg0: Kind<StateTPartialOf<F, S>, A>,
                                          arg1: Kind<StateTPartialOf<F, S>, B>, arg2: Kind<StateTPartialOf<F, S>, C>, arg3: Kind<StateTPartialOf<F, S>, D>,
                                          arg4: Kind<StateTPartialOf<F, S>, E>, arg5: Kind<StateTPartialOf<F, S>, FF>, arg6: Kind<StateTPartialOf<F, S>, G>,
                                          arg7: Kind<StateTPartialOf<F, S>, H>, arg8: Kind<StateTPartialOf<F, S>, I>, arg9: (Z) -> Either<A, Either<B, Either<C, Either<D, Either<E, Either<FF, Either<G, Either<H, I>>>>>>>>): StateT<F, S, Z> = StateT.decidable<F, S>(DFFF, MFFFF).run {
  choose(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9) as StateT<F, S, Z>
}

/**
 * Ten branches, the largest arity here. arg10 must return ten nested Either levels, ending in
 * Either<I, J>.
 */
fun <F, S, A, B, C, D, E, FF, G, H, I, J, Z> choose(DFFF: Decidable<F>, MFFFF: Monad<F>, arg0: Kind<StateTPartialOf<F, S>, A>,
                                             arg1: Kind<StateTPartialOf<F, S>, B>, arg2: Kind<StateTPartialOf<F, S>, C>, arg3: Kind<StateTPartialOf<F, S>, D>,
                                             arg4: Kind<StateTPartialOf<F, S>, E>, arg5: Kind<StateTPartialOf<F, S>, FF>, arg6: Kind<StateTPartialOf<F, S>, G>,
                                             arg7: Kind<StateTPartialOf<F, S>, H>, arg8: Kind<StateTPartialOf<F, S>, I>, arg9: Kind<StateTPartialOf<F, S>, J>,
                                             arg10: (Z) -> Either<A, Either<B, Either<C, Either<D, Either<E, Either<FF, Either<G, Either<H, Either<I, J>>>>>>>>>): StateT<F, S, Z> = StateT.decidable<F, S>(DFFF, MFFFF).run {
  choose(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10) as StateT<F, S, Z>
}

/**
 * Builds an anonymous instance whose DFFF and MFFFF methods return the two arguments given here.
 * The instance's other behaviour comes from StateTDecidableInstante and rests on these two values.
 */
fun <F, S> StateT.Companion.decidable(DFFF: Decidable<F>, MFFFF: Monad<F>): StateTDecidableInstante<F, S> =
    object : StateTDecidableInstante<F, S> {
        // Returns the same Decidable object on every call, with no copy made.
        override fun DFFF(): Decidable<F> = DFFF

        // Returns the Monad passed to decidable, unchanged.
        override fun MFFFF(): Monad<F> = MFFFF
    }

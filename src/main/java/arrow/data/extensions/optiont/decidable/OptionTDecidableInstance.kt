/*
 * Exposes Decidable's choose operation on OptionT as plain top-level functions that take the
 * underlying Decidable<F> explicitly. Each overload builds an OptionT decidable instance through
 * the companion extension at the end of the file. It forwards all its arguments to that instance's
 * choose in the same order, then casts the higher-kinded result to the concrete OptionT<F, Z>. The
 * instance holds nothing but the given Decidable and is built anew on every call, so callers need
 * no setup or call order.
 */
package arrow.data.extensions.optiont.decidable

import arrow.Kind
import arrow.core.Either
import arrow.data.ForOptionT
import arrow.data.OptionT
import arrow.data.extensions.OptionTDecidableInstance
import arrow.typeclasses.Decidable

/**
 * Two-way case: the function splits each Z into a Left, handled by arg0, or a Right, handled by
 * arg1, and the resulting OptionT consumes Z.
 */
fun <F, A, B, Z> choose(DFFF: Decidable<F>, arg0: Kind<Kind<ForOptionT, F>, A>, arg1: Kind<Kind<ForOptionT, F>, B>, arg2: (Z) -> Either<A, B>): OptionT<F, Z> =
        OptionT.decidable<F>(DFFF).choose(arg0, arg1, arg2) as OptionT<F, Z>

/**
 * The nesting of Either picks the input that receives the value: Left goes to arg0, Right(Left) to
 * arg1, and Right(Right) to arg2; the larger overloads extend the same right-nested chain.
 */
fun <F, A, B, C, Z> choose(DFFF: Decidable<F>, arg0: Kind<Kind<ForOptionT, F>, A>, arg1: Kind<Kind<ForOptionT, F>, B>, arg2: Kind<Kind<ForOptionT, F>, C>, arg3: (Z) -> Either<A, Either<B, C>>): OptionT<F, Z> =
        OptionT.decidable<F>(DFFF).choose(arg0, arg1, arg2, arg3) as OptionT<F, Z>

fun <F, A, B, C, D, Z> choose(DFFF: Decidable<F>, arg0: Kind<Kind<ForOptionT, F>, A>, arg1: Kind<Kind<ForOptionT, F>, B>, arg2: Kind<Kind<ForOptionT, F>, C>, arg3: Kind<Kind<ForOptionT, F>, D>, arg4: (Z) -> Either<A, Either<B, Either<C, D>>>): OptionT<F, Z> =
        OptionT.decidable<F>(DFFF).choose(arg0, arg1, arg2, arg3, arg4) as OptionT<F, Z>

/**
 * Five inputs need four levels of Either; for example Right(Right(Right(Left(d)))) reaches arg3
 * and Right(Right(Right(Right(e)))) reaches arg4.
 */
fun <F, A, B, C, D, E, Z> choose(DFFF: Decidable<F>, arg0: Kind<Kind<ForOptionT, F>, A>, arg1: Kind<Kind<ForOptionT, F>, B>, arg2: Kind<Kind<ForOptionT, F>, C>, arg3: Kind<Kind<ForOptionT, F>, D>, arg4: Kind<Kind<ForOptionT, F>, E>, arg5: (Z) -> Either<A, Either<B, Either<C, Either<D, E>>>>): OptionT<F, Z> =
        OptionT.decidable<F>(DFFF).choose(arg0, arg1, arg2, arg3, arg4, arg5) as OptionT<F, Z>

/**
 * The sixth input's type is named FF because F already names the underlying effect.
 */
fun <F, A, B, C, D, E, FF, Z> choose(DFFF: Decidable<F>, arg0: Kind<Kind<ForOptionT, F>, A>, arg1: Kind<Kind<ForOptionT, F>, B>, arg2: Kind<Kind<ForOptionT, F>, C>, arg3: Kind<Kind<ForOptionT, F>, D>, arg4: Kind<Kind<ForOptionT, F>, E>, arg5: Kind<Kind<ForOptionT, F>, FF>, arg6: (Z) -> Either<A, Either<B, Either<C, Either<D, Either<E, FF>>>>>): OptionT<F, Z> =
        OptionT.decidable<F>(DFFF).choose(arg0, arg1, arg2, arg3, arg4, arg5, arg6) as OptionT<F, Z>

fun <F, A, B, C, D, E, FF, G, Z> choose(DFFF: Decidable<F>, arg0: Kind<Kind<ForOptionT, F>, A>, arg1: Kind<Kind<ForOptionT, F>, B>, arg2: Kind<Kind<ForOptionT, F>, C>, arg3: Kind<Kind<ForOptionT, F>, D>, arg4: Kind<Kind<ForOptionT, F>, E>, arg5: Kind<Kind<ForOptionT, F>, FF>, arg6: Kind<Kind<ForOptionT, F>, G>, arg7: (Z) -> Either<A, Either<B, Either<C, Either<D, Either<E, Either<FF, G>>>>>>): OptionT<F, Z> =
        OptionT.decidable<F>(DFFF).choose(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7) as OptionT<F, Z>

fun <F, A, B, C, D, E, FF, G, H, Z> choose(DFFF: Decidable<F>, arg0: Kind<Kind<ForOptionT, F>, A>, arg1: Kind<Kind<ForOptionT, F>, B>, arg2: Kind<Kind<ForOptionT, F>, C>, arg3: Kind<Kind<ForOptionT, F>, D>, arg4: Kind<Kind<ForOptionT, F>, E>, arg5: Kind<Kind<ForOptionT, F>, FF>, arg6: Kind<Kind<ForOptionT, F>, G>, arg7: Kind<Kind<ForOptionT, F>, H>, arg8: (Z) -> Either<A, Either<B, Either<C, Either<D, Either<E, Either<FF, Either<G, H>>>>>>>): OptionT<F, Z> =
        OptionT.decidable<F>(DFFF).choose(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8) as OptionT<F, Z>

fun <F, A, B, C, D, E, FF, G, H, I, Z> choose(DFFF: Decidable<F>, arg0: Kind<Kind<ForOptionT, F>, A>, arg1: Kind<Kind<ForOptionT, F>, B>, arg2: Kind<Kind<ForOptionT, F>, C>, arg3: Kind<Kind<ForOptionT, F>, D>, arg4: Kind<Kind<ForOptionT, F>, E>, arg5: Kind<Kind<ForOptionT, F>, FF>, arg6: Kind<Kind<ForOptionT, F>, G>, arg7: Kind<Kind<ForOptionT, F>, H>, arg8: Kind<Kind<ForOptionT, F>, I>, arg9: (Z) -> Either<A, Either<B, Either<C, Either<D, Either<E, Either<FF, Either<G, Either<H, I>>>>>>>>): OptionT<F, Z> =
        OptionT.decidable<F>(DFFF).choose(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9) as OptionT<F, Z>

/**
 * Largest arity here: ten inputs with a nine-level Either, and arg10 is the splitting function.
 */
fun <F, A, B, C, D, E, FF, G, H, I, J, Z> choose(DFFF: Decidable<F>, arg0: Kind<Kind<ForOptionT, F>, A>, arg1: Kind<Kind<ForOptionT, F>, B>, arg2: Kind<Kind<ForOptionT, F>, C>, arg3: Kind<Kind<ForOptionT, F>, D>, arg4: Kind<Kind<ForOptionT, F>, E>, arg5: Kind<Kind<ForOptionT, F>, FF>, arg6: Kind<Kind<ForOptionT, F>, G>, arg7: Kind<Kind<ForOptionT, F>, H>, arg8: Kind<Kind<ForOptionT, F>, I>, arg9: Kind<Kind<ForOptionT, F>, J>, arg10: (Z) -> Either<A, Either<B, Either<C, Either<D, Either<E, Either<FF, Either<G, Either<H, Either<I, J>>>>>>>>>): OptionT<F, Z> =
        OptionT.decidable<F>(DFFF).choose(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10) as OptionT<F, Z>

/**
 * The returned object supplies only DFFF, leaving every other operation to
 * OptionTDecidableInstance's own members.
 */
fun <F> OptionT.Companion.decidable(DFFF: Decidable<F>): OptionTDecidableInstance<F> = object : OptionTDecidableInstance<F> {
    // Returns the captured parameter, so every call on one instance works with the same
    // Decidable<F>.
    override fun DFFF(): Decidable<F> = DFFF
}

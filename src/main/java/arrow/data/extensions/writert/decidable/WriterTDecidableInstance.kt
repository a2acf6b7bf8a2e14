/*
 * Provides top-level `choose` overloads that combine two to nine `WriterT` values over a
 * `Decidable` F into one `WriterT<F, W, Z>`, plus a `WriterT.decidable` factory. Each overload
 * builds a new `WriterTDecidableInstance` from the given `Decidable<F>` through that factory. It
 * then passes its arguments unchanged to the instance's `choose` and casts the returned `Kind` to
 * `WriterT`. No state is kept between calls, because every call creates its own instance.
 */
package arrow.data.extensions.writert.decidable

import arrow.Kind
import arrow.core.Either
import arrow.data.ForWriterT
import arrow.data.WriterT
import arrow.data.extensions.WriterTDecidableInstance
import arrow.typeclasses.Decidable

/**
 * The split function turns each Z into `Either<A, B>`. Following the usual `Decidable` rule, a
 * `Left` sends the value to `arg0` and a `Right` sends it to `arg1`. The cast only narrows the
 * kinded result that `choose` returns to the concrete `WriterT` type.
 */
fun <F, W, A, B, Z> choose(DFFF: Decidable<F>, arg0: Kind<Kind<Kind<ForWriterT, F>, W>, A>, arg1: Kind<Kind<Kind<ForWriterT, F>, W>, B>, arg2: (Z) -> Either<A, B>): WriterT<F, W, Z> =
  WriterT.decidable<F, W>(DFFF).choose(arg0, arg1, arg2) as WriterT<F, W, Z>

/**
 * Nested `Either` values on the right extend the two-way case one level at a time. For example,
 * `Right(Left(b))` selects `arg1`, and `Right(Right(c))` selects `arg2`.
 */
fun <F, W, A, B, C, Z> choose(DFFF: Decidable<F>, arg0: Kind<Kind<Kind<ForWriterT, F>, W>, A>, arg1: Kind<Kind<Kind<ForWriterT, F>, W>, B>, arg2: Kind<Kind<Kind<ForWriterT, F>, W>, C>, arg3: (Z) -> Either<A, Either<B, C>>): WriterT<F, W, Z> =
  WriterT.decidable<F, W>(DFFF).choose(arg0, arg1, arg2, arg3) as WriterT<F, W, Z>

/**
 * With four branches, `Left` selects `arg0`, and each extra `Right` wrapper moves the choice one
 * argument further, so three `Right` layers select `arg3`.
 */
fun <F, W, A, B, C, D, Z> choose(DFFF: Decidable<F>, arg0: Kind<Kind<Kind<ForWriterT, F>, W>, A>, arg1: Kind<Kind<Kind<ForWriterT, F>, W>, B>, arg2: Kind<Kind<Kind<ForWriterT, F>, W>, C>, arg3: Kind<Kind<Kind<ForWriterT, F>, W>, D>, arg4: (Z) -> Either<A, Either<B, Either<C, D>>>): WriterT<F, W, Z> =
  WriterT.decidable<F, W>(DFFF).choose(arg0, arg1, arg2, arg3, arg4) as WriterT<F, W, Z>

/**
 * Same delegation pattern with five branches. The final function is always the last parameter, and
 * its `Either` nesting depth is one less than the number of `WriterT` arguments.
 */
fun <F, W, A, B, C, D, E, Z> choose(DFFF: Decidable<F>, arg0: Kind<Kind<Kind<ForWriterT, F>, W>, A>, arg1: Kind<Kind<Kind<ForWriterT, F>, W>, B>, arg2: Kind<Kind<Kind<ForWriterT, F>, W>, C>, arg3: Kind<Kind<Kind<ForWriterT, F>, W>, D>, arg4: Kind<Kind<Kind<ForWriterT, F>, W>, E>, arg5: (Z) -> Either<A, Either<B, Either<C, Either<D, E>>>>): WriterT<F, W, Z> =
  WriterT.decidable<F, W>(DFFF).choose(arg0, arg1, arg2, arg3, arg4, arg5) as WriterT<F, W, Z>

/**
 * The type parameter is named FF because F already names the underlying effect type in every
 * overload.
 */
fun <F, W, A, B, C, D, E, FF, Z> choose(DFFF: Decidable<F>, arg0: Kind<Kind<Kind<ForWriterT, F>, W>, A>, arg1: Kind<Kind<Kind<ForWriterT, F>, W>, B>, arg2: Kind<Kind<Kind<ForWriterT, F>, W>, C>, arg3: Kind<Kind<Kind<ForWriterT, F>, W>, D>, arg4: Kind<Kind<Kind<ForWriterT, F>, W>, E>, arg5: Kind<Kind<Kind<ForWriterT, F>, W>, FF>, arg6: (Z) -> Either<A, Either<B, Either<C, Either<D, Either<E, FF>>>>>): WriterT<F, W, Z> =
  WriterT.decidable<F, W>(DFFF).choose(arg0, arg1, arg2, arg3, arg4, arg5, arg6) as WriterT<F, W, Z>

/**
 * Seven branches: the split function's `Either` has six levels, matching `arg0` through `arg6` in
 * order.
 */
fun <F, W, A, B, C, D, E, FF, G, Z> choose(DFFF: Decidable<F>, arg0: Kind<Kind<Kind<ForWriterT, F>, W>, A>, arg1: Kind<Kind<Kind<ForWriterT, F>, W>, B>, arg2: Kind<Kind<Kind<ForWriterT, F>, W>, C>, arg3: Kind<Kind<Kind<ForWriterT, F>, W>, D>, arg4: Kind<Kind<Kind<ForWriterT, F>, W>, E>, arg5: Kind<Kind<Kind<ForWriterT, F>, W>, FF>, arg6: Kind<Kind<Kind<ForWriterT, F>, W>, G>, arg7: (Z) -> Either<A, Either<B, Either<C, Either<D, Either<E, Either<FF, G>>>>>>): WriterT<F, W, Z> =
  WriterT.decidable<F, W>(DFFF).choose(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7) as WriterT<F, W, Z>

/**
 * Eight branches. Reordering the arguments without reordering the `Either` nesting would send
 * values to the wrong `WriterT`.
 */
fun <F, W, A, B, C, D, E, FF, G, H, Z> choose(DFFF: Decidable<F>, arg0: Kind<Kind<Kind<ForWriterT, F>, W>, A>, arg1: Kind<Kind<Kind<ForWriterT, F>, W>, B>, arg2: Kind<Kind<Kind<ForWriterT, F>, W>, C>, arg3: Kind<Kind<Kind<ForWriterT, F>, W>, D>, arg4: Kind<Kind<Kind<ForWriterT, F>, W>, E>, arg5: Kind<Kind<Kind<ForWriterT, F>, W>, FF>, arg6: Kind<Kind<Kind<ForWriterT, F>, W>, G>, arg7: Kind<Kind<Kind<ForWriterT, F>, W>, H>, arg8: (Z) -> Either<A, Either<B, Either<C, Either<D, Either<E, Either<FF, Either<G, H>>>>>>>): WriterT<F, W, Z> =
  WriterT.decidable<F, W>(DFFF).choose(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8) as WriterT<F, W, Z>

/**
 * Nine branches, delegating to the instance's nine-argument `choose` in the same way.
 */
fun <F, W, A, B, C, D, E, FF, G, H, I, Z> choose(DFFF: Decidable<F>, arg0: Kind<Kind<Kind<ForWriterT, F>, W>, A>, arg1: Kind<Kind<Kind<ForWriterT, F>, W>, B>, arg2: Kind<Kind<Kind<ForWriterT, F>, W>, C>, arg3: Kind<Kind<Kind<ForWriterT, F>, W>, D>, arg4: Kind<Kind<Kind<ForWriterT, F>, W>, E>, arg5: Kind<Kind<Kind<ForWriterT, F>, W>, FF>, arg6: Kind<Kind<Kind<ForWriterT, F>, W>, G>, arg7: Kind<Kind<Kind<ForWriterT, F>, W>, H>, arg8: Kind<Kind<Kind<ForWriterT, F>, W>, I>, arg9: (Z) -> Either<A, Either<B, Either<C, Either<D, Either<E, Either<FF, Either<G, Either<H, I>>>>>>>>): WriterT<F, W, Z> =
  WriterT.decidable<F, W>(DFFF).choose(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9) as WriterT<F, W, Z>

/**
 * Ten branches, the widest overload here. A larger arity needs a matching overload, both here and
 * on the instance.
 */
fun <F, W, A, B, C, D, E, FF, G, H, I, J, Z> choose(DFFF: Decidable<F>, arg0: Kind<Kind<Kind<ForWriterT, F>, W>, A>, arg1: Kind<Kind<Kind<ForWriterT, F>, W>, B>, arg2: Kind<Kind<Kind<ForWriterT, F>, W>, C>, arg3: Kind<Kind<Kind<ForWriterT, F>, W>, D>, arg4: Kind<Kind<Kind<ForWriterT, F>, W>, E>, arg5: Kind<Kind<Kind<ForWriterT, F>, W>, FF>, arg6: Kind<Kind<Kind<ForWriterT, F>, W>, G>, arg7: Kind<Kind<Kind<ForWriterT, F>, W>, H>, arg8: Kind<Kind<Kind<ForWriterT, F>, W>, I>, arg9: Kind<Kind<Kind<ForWriterT, F>, W>, J>, arg10: (Z) -> Either<A, Either<B, Either<C, Either<D, Either<E, Either<FF, Either<G, Either<H, Either<I, J>>>>>>>>>): WriterT<F, W, Z> =
  WriterT.decidable<F, W>(DFFF).choose(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10) as WriterT<F, W, Z>

// All other members come from the interface's default implementations.
fun <F, W> WriterT.Companion.decidable(DFFF: Decidable<F>): WriterTDecidableInstance<F, W> = object : WriterTDecidableInstance<F, W> {
  // Returns the captured `Decidable<F>`. The instance's default members take their F operations
  // from this value.
  override fun DFFF(): Decidable<F> = DFFF
}

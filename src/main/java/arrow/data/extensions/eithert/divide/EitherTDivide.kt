/*
 * Provides top-level shortcuts that run EitherT's Divide operations when the caller has only a
 * Divide instance for F. Every function builds an EitherTDivide through EitherT.divide(DF),
 * forwards its arguments to that instance's divide or product, and casts the result back to
 * EitherT. The cast is unchecked, and that is why the file suppresses the warning. No state is
 * shared between calls, because each call creates a fresh instance.
 */
@file:Suppress("UNCHECKED_CAST")

package arrow.data.extensions.eithert.divide

import arrow.core.Tuple10
import arrow.core.Tuple2
import arrow.core.Tuple3
import arrow.core.Tuple4
import arrow.core.Tuple5
import arrow.core.Tuple6
import arrow.core.Tuple7
import arrow.core.Tuple8
import arrow.core.Tuple9
import arrow.data.EitherT
import arrow.data.EitherTOf
import arrow.data.extensions.EitherTDivide
import arrow.typeclasses.Divide

/**
 * arg2 maps one Z to a Tuple2 whose first and second components have the types of arg0 and arg1.
 * The result holds values of type Z, with L kept as the left type.
 */
inline fun <F, L, A, B, Z> divide(DF: Divide<F>, arg0: EitherTOf<F, L, A>, arg1: EitherTOf<F, L, B>, arg2: Function1<@ParameterName(name = "z") Z, Tuple2<A, B>>): EitherT<F, L, Z> = EitherT.divide<F, L>(DF).divide(arg0, arg1, arg2) as EitherT<F, L, Z>

/**
 * Pairs the receiver with arg1 into an EitherT of Tuple2<A, B>. `this@product` names the extension
 * receiver, because inside run the bare `this` is the EitherTDivide instance.
 */
inline fun <F, L, A, B> EitherTOf<F, L, A>.product(DF: Divide<F>, arg1: EitherTOf<F, L, B>): EitherT<F, L, Tuple2<A, B>> = EitherT.divide<F, L>(DF).run { this@product.product<A, B>(arg1) as EitherT<F, L, Tuple2<A, B>> }

/**
 * product1 to product8 widen an existing tuple by one slot. For example, a receiver holding
 * Tuple2<A, B> combined with arg1 of type C yields Tuple3<A, B, C>. Chaining product, then
 * product1, and so on builds up to Tuple10.
 */
inline fun <F, L, A, B, C> EitherTOf<F, L, Tuple2<A, B>>.product1(DF: Divide<F>, arg1: EitherTOf<F, L, C>): EitherT<F, L, Tuple3<A, B, C>> = EitherT.divide<F, L>(DF).run { this@product1.product<A, B, C>(arg1) as EitherT<F, L, Tuple3<A, B, C>> }

/**
 * The pattern of product1 repeated one arity higher. A Tuple3 receiver plus a D value gives
 * Tuple4.
 */
inline fun <F, L, A, B, C, D> EitherTOf<F, L, Tuple3<A, B, C>>.product2(DF: Divide<F>, arg1: EitherTOf<F, L, D>): EitherT<F, L, Tuple4<A, B, C, D>> = EitherT.divide<F, L>(DF).run { this@product2.product<A, B, C, D>(arg1) as EitherT<F, L, Tuple4<A, B, C, D>> }

inline fun <F, L, A, B, C, D, E> EitherTOf<F, L, Tuple4<A, B, C, D>>.product3(DF: Divide<F>, arg1: EitherTOf<F, L, E>): EitherT<F, L, Tuple5<A, B, C, D, E>> = EitherT.divide<F, L>(DF).run { this@product3.product<A, B, C, D, E>(arg1) as EitherT<F, L, Tuple5<A, B, C, D, E>> }

/**
 * The sixth type parameter is named FF because F is already taken by the effect type.
 */
inline fun <F, L, A, B, C, D, E, FF> EitherTOf<F, L, Tuple5<A, B, C, D, E>>.product4(DF: Divide<F>, arg1: EitherTOf<F, L, FF>): EitherT<F, L, Tuple6<A, B, C, D, E, FF>> = EitherT.divide<F, L>(DF).run { this@product4.product<A, B, C, D, E, FF>(arg1) as EitherT<F, L, Tuple6<A, B, C, D, E, FF>> }

inline fun <F, L, A, B, C, D, E, FF, G> EitherTOf<F, L, Tuple6<A, B, C, D, E, FF>>.product5(DF: Divide<F>, arg1: EitherTOf<F, L, G>): EitherT<F, L, Tuple7<A, B, C, D, E, FF, G>> = EitherT.divide<F, L>(DF).run { this@product5.product<A, B, C, D, E, FF, G>(arg1) as EitherT<F, L, Tuple7<A, B, C, D, E, FF, G>> }

inline fun <F, L, A, B, C, D, E, FF, G, H> EitherTOf<F, L, Tuple7<A, B, C, D, E, FF, G>>.product6(DF: Divide<F>, arg1: EitherTOf<F, L, H>): EitherT<F, L, Tuple8<A, B, C, D, E, FF, G, H>> = EitherT.divide<F, L>(DF).run { this@product6.product<A, B, C, D, E, FF, G, H>(arg1) as EitherT<F, L, Tuple8<A, B, C, D, E, FF, G, H>> }

inline fun <F, L, A, B, C, D, E, FF, G, H, I> EitherTOf<F, L, Tuple8<A, B, C, D, E, FF, G, H>>.product7(DF: Divide<F>, arg1: EitherTOf<F, L, I>): EitherT<F, L, Tuple9<A, B, C, D, E, FF, G, H, I>> = EitherT.divide<F, L>(DF).run { this@product7.product<A, B, C, D, E, FF, G, H, I>(arg1) as EitherT<F, L, Tuple9<A, B, C, D, E, FF, G, H, I>> }

/**
 * The widest product here. A Tuple9 receiver combined with arg1 yields Tuple10, and no overload
 * goes past that arity.
 */
inline fun <F, L, A, B, C, D, E, FF, G, H, I, J> EitherTOf<F, L, Tuple9<A, B, C, D, E, FF, G, H, I>>.product8(DF: Divide<F>, arg1: EitherTOf<F, L, J>): EitherT<F, L, Tuple10<A, B, C, D, E, FF, G, H, I, J>> = EitherT.divide<F, L>(DF).run { this@product8.product<A, B, C, D, E, FF, G, H, I, J>(arg1) as EitherT<F, L, Tuple10<A, B, C, D, E, FF, G, H, I, J>> }

/**
 * The three-argument form of divide. arg3 maps one Z to a Tuple3 whose positions line up with
 * arg0, arg1 and arg2 in order. The higher-arity overloads below follow the same layout, with the
 * function always last.
 */
inline fun <F, L, A, B, C, Z> divide(DF: Divide<F>, arg0: EitherTOf<F, L, A>, arg1: EitherTOf<F, L, B>, arg2: EitherTOf<F, L, C>, arg3: Function1<Z, Tuple3<A, B, C>>): EitherT<F, L, Z> = EitherT.divide<F, L>(DF).divide(arg0, arg1, arg2, arg3) as EitherT<F, L, Z>

inline fun <F, L, A, B, C, D, Z> divide(DF: Divide<F>, arg0: EitherTOf<F, L, A>, arg1: EitherTOf<F, L, B>, arg2: EitherTOf<F, L, C>, arg3: EitherTOf<F, L, D>, arg4: Function1<Z, Tuple4<A, B, C, D>>): EitherT<F, L, Z> = EitherT.divide<F, L>(DF).divide(arg0, arg1, arg2, arg3, arg4) as EitherT<F, L, Z>

inline fun <F, L, A, B, C, D, E, Z> divide(DF: Divide<F>, arg0: EitherTOf<F, L, A>, arg1: EitherTOf<F, L, B>, arg2: EitherTOf<F, L, C>, arg3: EitherTOf<F, L, D>, arg4: EitherTOf<F, L, E>, arg5: Function1<Z, Tuple5<A, B, C, D, E>>): EitherT<F, L, Z> = EitherT.divide<F, L>(DF).divide(arg0, arg1, arg2, arg3, arg4, arg5) as EitherT<F, L, Z>

/**
 * Six inputs, with the function of Z as the seventh argument.
 */
inline fun <F, L, A, B, C, D, E, FF, Z> divide(DF: Divide<F>, arg0: EitherTOf<F, L, A>, arg1: EitherTOf<F, L, B>, arg2: EitherTOf<F, L, C>, arg3: EitherTOf<F, L, D>, arg4: EitherTOf<F, L, E>, arg5: EitherTOf<F, L, FF>, arg6: Function1<Z, Tuple6<A, B, C, D, E, FF>>): EitherT<F, L, Z> = EitherT.divide<F, L>(DF).divide(arg0, arg1, arg2, arg3, arg4, arg5, arg6) as EitherT<F, L, Z>

inline fun <F, L, A, B, C, D, E, FF, G, Z> divide(DF: Divide<F>, arg0: EitherTOf<F, L, A>, arg1: EitherTOf<F, L, B>, arg2: EitherTOf<F, L, C>, arg3: EitherTOf<F, L, D>, arg4: EitherTOf<F, L, E>, arg5: EitherTOf<F, L, FF>, arg6: EitherTOf<F, L, G>, arg7: Function1<Z, Tuple7<A, B, C, D, E, FF, G>>): EitherT<F, L, Z> = EitherT.divide<F, L>(DF).divide(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7) as EitherT<F, L, Z>

inline fun <F, L, A, B, C, D, E, FF, G, H, Z> divide(DF: Divide<F>, arg0: EitherTOf<F, L, A>, arg1: EitherTOf<F, L, B>, arg2: EitherTOf<F, L, C>, arg3: EitherTOf<F, L, D>, arg4: EitherTOf<F, L, E>, arg5: EitherTOf<F, L, FF>, arg6: EitherTOf<F, L, G>, arg7: EitherTOf<F, L, H>, arg8: Function1<Z, Tuple8<A, B, C, D, E, FF, G, H>>): EitherT<F, L, Z> = EitherT.divide<F, L>(DF).divide(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8) as EitherT<F, L, Z>

inline fun <F, L, A, B, C, D, E, FF, G, H, I, Z> divide(DF: Divide<F>, arg0: EitherTOf<F, L, A>, arg1: EitherTOf<F, L, B>, arg2: EitherTOf<F, L, C>, arg3: EitherTOf<F, L, D>, arg4: EitherTOf<F, L, E>, arg5: EitherTOf<F, L, FF>, arg6: EitherTOf<F, L, G>, arg7: EitherTOf<F, L, H>, arg8: EitherTOf<F, L, I>, arg9: Function1<Z, Tuple9<A, B, C, D, E, FF, G, H, I>>): EitherT<F, L, Z> = EitherT.divide<F, L>(DF).divide(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9) as EitherT<F, L, Z>

/**
 * The ten-input form, the largest divide overload here. arg10 maps Z to a Tuple10 matched by
 * position with arg0 through arg9.
 */
inline fun <F, L, A, B, C, D, E, FF, G, H, I, J, Z> divide(DF: Divide<F>, arg0: EitherTOf<F, L, A>, arg1: EitherTOf<F, L, B>, arg2: EitherTOf<F, L, C>, arg3: EitherTOf<F, L, D>, arg4: EitherTOf<F, L, E>, arg5: EitherTOf<F, L, FF>, arg6: EitherTOf<F, L, G>, arg7: EitherTOf<F, L, H>, arg8: EitherTOf<F, L, I>, arg9: EitherTOf<F, L, J>, arg10: Function1<Z, Tuple10<A, B, C, D, E, FF, G, H, I, J>>): EitherT<F, L, Z> = EitherT.divide<F, L>(DF).divide(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10) as EitherT<F, L, Z>

/**
 * Creates a new EitherTDivide instance backed by the given Divide of F.
 */
fun <F, L> EitherT.Companion.divide(DF: Divide<F>): EitherTDivide<F, L> = object : EitherTDivide<F, L> {
    // The anonymous object overrides only DF(), returning the captured parameter. Everything else
    // the instance does comes from EitherTDivide's own members.
    override fun DF(): Divide<F> = DF
}

/*
 * Exposes the StateTFx operations as top-level functions. Each call builds a fresh StateTFx from
 * the given Monad<F> through StateT.Companion.fx, delegates to the matching member, and casts the
 * Kind-encoded result back to StateT<F, S, ...>.
 */
package arrow.data.extensions.statet.fx

import arrow.Kind
import arrow.core.Tuple2
import arrow.core.Tuple3
import arrow.data.ForStateT
import arrow.data.StateT
import arrow.data.extensions.StateTFx
import arrow.typeclasses.Monad
import arrow.typeclasses.MonadContinuation
import arrow.unsafe

fun <F, S, A, B, C> fx(M: Monad<F>, arg0: Kind<Kind<Kind<ForStateT, F>, S>, A>, arg1: Kind<Kind<Kind<ForStateT, F>, S>, B>, arg2: (Tuple2<A, B>) -> C): StateT<F, S, C>  = StateT.fx<F, S>(M).fx(arg0, arg1, arg2) as StateT<F, S, C>

fun <F, S, A, B, C, D> fx(M: Monad<F>, arg0: Kind<Kind<Kind<ForStateT, F>, S>, A>, arg1: Kind<Kind<Kind<ForStateT, F>, S>, B>, arg2: Kind<Kind<Kind<ForStateT, F>, S>, C>, arg3: (Tuple3<A, B, C>) -> D): StateT<F, S, D>  = StateT.fx<F, S>(M).fx(arg0, arg1, arg2, arg3) as StateT<F, S, D>

/**
 * Runs inside the instance's scope so that this@fx, the unsafe receiver, is what gets passed on to
 * the member fx.
 */
suspend fun <F, S, A> unsafe.fx(M: Monad<F>, arg1: suspend MonadContinuation<Kind<Kind<ForStateT, F>, S>, *>.() -> A): StateT<F, S, A> =
  StateT.fx<F, S>(M).run { this@fx.fx<A>(arg1) as StateT<F, S, A> }

fun <F, S> monad(M: Monad<F>): Monad<Kind<Kind<ForStateT, F>, S>> =
  StateT.fx<F, S>(M).monad() as Monad<Kind<Kind<ForStateT, F>, S>>

/**
 * The anonymous object only stores M, so the interface's other members must come from StateTFx
 * itself.
 */
fun <F, S> StateT.Companion.fx(M: Monad<F>): StateTFx<F, S> = object : StateTFx<F, S> {
  override fun M(): Monad<F> = M
}

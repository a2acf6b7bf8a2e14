/*
 * Wraps a SemigroupK for F as a WriterTSemigroupK; the top-level helpers build a fresh instance on
 * each call, either to combine two WriterT values or to derive a Semigroup.
 */
package arrow.data.extensions.writert.semigroupK

import arrow.Kind
import arrow.data.ForWriterT
import arrow.data.WriterT
import arrow.data.extensions.WriterTSemigroupK
import arrow.typeclasses.Semigroup
import arrow.typeclasses.SemigroupK

fun <F, W, A> Kind<Kind<Kind<ForWriterT, F>, W>, A>.combineK(
    SS: SemigroupK<F>,
    arg1: Kind<Kind<Kind<ForWriterT, F>, W>, A>
): WriterT<F, W, A> =
    WriterT.semigroupK<F, W>(SS).run {
        // The labelled this is the outer receiver, because inside run a plain this is the
        // semigroupK instance.
        this@combineK.combineK(arg1)
    }

fun <F, W, A> algebra(SS: SemigroupK<F>): Semigroup<Kind<Kind<Kind<ForWriterT, F>, W>, A>> =
    WriterT.semigroupK<F, W>(SS).algebra<A>()

fun <F, W> WriterT.Companion.semigroupK(SS: SemigroupK<F>): WriterTSemigroupK<F, W> =
    object : WriterTSemigroupK<F, W> {
        override fun SS(): SemigroupK<F> = SS
    }

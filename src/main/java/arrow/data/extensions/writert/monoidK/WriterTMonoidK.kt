/*
 * Wraps a MonoidK for F as a WriterTMonoidK instance, and derives from it a Monoid over WriterT
 * values at one element type.
 */
package arrow.data.extensions.writert.monoidK

import arrow.Kind
import arrow.data.ForWriterT
import arrow.data.WriterT
import arrow.data.extensions.WriterTMonoidK
import arrow.typeclasses.Monoid
import arrow.typeclasses.MonoidK

fun <F, W, A> algebra(MF: MonoidK<F>): Monoid<Kind<Kind<Kind<ForWriterT, F>, W>, A>> =
    WriterT.monoidK<F, W>(MF).algebra<A>()

fun <F, W> WriterT.Companion.monoidK(MF: MonoidK<F>): WriterTMonoidK<F, W> = object : WriterTMonoidK<F, W> {
    override fun MF(): MonoidK<F> = MF
}

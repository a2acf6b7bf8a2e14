/*
 * Provides WriterT's contravariant operations as top-level functions. Each one builds a
 * WriterTContravariantInstance from the given Contravariant<F> and casts its Kind result back to
 * WriterT or to a function type.
 */
package arrow.data.extensions.writert.contravariant

import arrow.Kind
import arrow.data.ForWriterT
import arrow.data.WriterT
import arrow.data.extensions.WriterTContravariantInstance
import arrow.typeclasses.Contravariant

fun <F, W, A, B> Kind<Kind<Kind<ForWriterT, F>, W>, A>.contramap(CF: Contravariant<F>, arg1: (B) -> A): WriterT<F, W, B> =
    WriterT.contravariant<F, W>(CF).run { this@contramap.contramap<A, B>(arg1) as WriterT<F, W, B> }

/**
 * Turns arg0: (A) -> B into a function from a B-valued WriterT to an A-valued one, which reverses
 * the direction as contravariance requires.
 */
fun <F, W, A, B> lift1(CF: Contravariant<F>, arg0: (A) -> B): (Kind<Kind<Kind<ForWriterT, F>, W>, B>) -> Kind<Kind<Kind<ForWriterT, F>, W>, A> =
    WriterT.contravariant<F, W>(CF).lift<A, B>(arg0) as (Kind<Kind<Kind<ForWriterT, F>, W>, B>) -> Kind<Kind<Kind<ForWriterT, F>, W>, A>

fun <F, W, A, B> Kind<Kind<Kind<ForWriterT, F>, W>, A>.imap(CF: Contravariant<F>, arg1: (A) -> B, arg2: (B) -> A): WriterT<F, W, B> =
    WriterT.contravariant<F, W>(CF).run { this@imap.imap<A, B>(arg1, arg2) as WriterT<F, W, B> }

/**
 * The bound B : A limits narrow to subtypes of A, which a contravariant value can accept in A's
 * place.
 */
fun <F, W, A, B : A> Kind<Kind<Kind<ForWriterT, F>, W>, A>.narrow(CF: Contravariant<F>): WriterT<F, W, B> =
    WriterT.contravariant<F, W>(CF).run { this@narrow.narrow<A, B>() as WriterT<F, W, B> }

fun <F, W> WriterT.Companion.contravariant(CF: Contravariant<F>): WriterTContravariantInstance<F, W> =
    object : WriterTContravariantInstance<F, W> {
        override fun CF(): Contravariant<F> = CF
    }

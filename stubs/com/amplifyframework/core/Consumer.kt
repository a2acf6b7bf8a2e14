// Stand-in for com.amplifyframework.core.Consumer (AWS Amplify for Android): a result callback.
package com.amplifyframework.core

fun interface Consumer<T> {
    fun accept(value: T)
}

// Stand-in for com.amplifyframework.AmplifyException (AWS Amplify for Android).
package com.amplifyframework

open class AmplifyException(
    message: String,
    cause: Throwable?,
    val recoverySuggestion: String
) : Exception(message, cause)

// Stand-in for com.amplifyframework.storage.StorageException (AWS Amplify for Android).
package com.amplifyframework.storage

import com.amplifyframework.AmplifyException

class StorageException(
    message: String,
    cause: Throwable?,
    recoverySuggestion: String
) : AmplifyException(message, cause, recoverySuggestion)

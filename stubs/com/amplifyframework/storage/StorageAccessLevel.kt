// Stand-in for com.amplifyframework.storage.StorageAccessLevel (AWS Amplify for Android). Every
// upload of the stand-in is at the public level.
package com.amplifyframework.storage

enum class StorageAccessLevel {
    PUBLIC
}

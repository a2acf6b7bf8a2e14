// Stand-in for com.amplifyframework.storage.result.StorageUploadFileResult (AWS Amplify for
// Android): the key of a finished upload.
package com.amplifyframework.storage.result

class StorageUploadFileResult(val key: String)

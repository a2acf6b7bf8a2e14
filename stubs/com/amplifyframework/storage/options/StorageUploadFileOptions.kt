// Stand-in for com.amplifyframework.storage.options.StorageUploadFileOptions (AWS Amplify for
// Android): the content type of an upload, kept as given.
package com.amplifyframework.storage.options

class StorageUploadFileOptions private constructor(val contentType: String?) {
    class Builder {
        private var contentType: String? = null

        fun contentType(contentType: String): Builder = apply { this.contentType = contentType }

        fun build(): StorageUploadFileOptions = StorageUploadFileOptions(contentType)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}

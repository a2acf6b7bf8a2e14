// Stand-in for com.amplifyframework.storage.result.StorageTransferProgress (AWS Amplify for
// Android): the bytes moved so far of a transfer.
package com.amplifyframework.storage.result

class StorageTransferProgress(val currentBytes: Long, val totalBytes: Long) {
    val fractionCompleted: Double
        get() = if (totalBytes == 0L) 1.0 else currentBytes.toDouble() / totalBytes
}

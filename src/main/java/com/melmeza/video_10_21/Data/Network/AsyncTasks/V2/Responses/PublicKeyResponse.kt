package com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Responses

/** The server's RSA public key, in PEM form. */
data class PublicKeyResponse(val key: String?)

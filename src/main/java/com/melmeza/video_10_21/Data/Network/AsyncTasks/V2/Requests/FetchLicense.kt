/*
 * Request body naming the e-mail whose license is fetched.
 */
package com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests

data class FetchLicense(val email: String)

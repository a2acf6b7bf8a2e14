package com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests

/**
 * The body of a recording-status request; each status has its own.
 */
interface Data

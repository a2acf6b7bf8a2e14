/*
 * Lists three codec options, and their declaration order sets each constant's ordinal.
 */
package com.melmeza.video_10_21.Models.Settings

enum class CodecChoice {
    H264,
    VP8_SIMULCAST,
    VP8
}

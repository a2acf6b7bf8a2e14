/*
 * Stored by name and read back with valueOf; WIFI_ONLY is the default.
 */
package com.melmeza.video_10_21.Data

enum class ConnectionStatus { WIFI_ONLY, ANY }

/*
 * Holds an optional license together with the time it was last updated.
 */
package com.melmeza.video_10_21.Data.License

import com.melmeza.video_10_21.Models.Licenses.License
import java.util.Date

data class LicenseCache(val license: License?, val lastUpdatedAt: Date)

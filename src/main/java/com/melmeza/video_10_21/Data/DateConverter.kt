package com.melmeza.video_10_21.Data

import androidx.room.TypeConverter
import java.util.Date

/**
 * Stores dates as epoch milliseconds; null maps to null both ways.
 */
class DateConverter {

    /**
     * converts a nullable long to a nullable date
     */
    @TypeConverter
    fun toDate(dateLong: Long?): Date? = dateLong?.let { Date(it) }

    /**
     * converts a nullable date to a nullable long (the unix timestamp in
     * elapsed milliseconds)
     */
    @TypeConverter
    fun fromDate(date: Date?): Long? = date?.time
}

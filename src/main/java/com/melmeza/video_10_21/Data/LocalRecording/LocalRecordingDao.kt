/*
 * Room queries over the local_recording table: writes, lists sorted by date, a reactive status
 * query and a paged list for the user's screen.
 */
package com.melmeza.video_10_21.Data.LocalRecording

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.LocalRecording
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadStatus
import kotlinx.coroutines.flow.Flow

@Dao
interface LocalRecordingDao {
    @Insert
    suspend fun insertAll(localRecording: List<LocalRecording>)

    /**
     * Returns the new row's id.
     */
    @Insert
    suspend fun insert(localRecording: LocalRecording): Long

    @Delete
    suspend fun deleteRecording(localRecording: LocalRecording)

    /**
     * Returns the number of rows changed, 0 when no row has that primary key.
     */
    @Update
    suspend fun update(localRecording: LocalRecording): Int

    @Query("DELETE FROM local_recording WHERE uploadStatus = 'COMPLETED'")
    suspend fun deleteAllCompletedRecordings()

    @Query("SELECT * FROM local_recording ORDER BY dateTimeCreated DESC")
    suspend fun getAll(): List<LocalRecording>

    /**
     * Completed and uncompleted are told apart by dateTimeUploadCompleted here, not by
     * uploadStatus.
     */
    @Query("SELECT * FROM local_recording WHERE dateTimeUploadCompleted IS NULL ORDER BY dateTimeUploadLastAttempted DESC")
    suspend fun findUncompleted(): List<LocalRecording>

    @Query("SELECT * FROM local_recording WHERE dateTimeUploadCompleted IS NOT NULL AND dateTimeDeleted IS NULL ORDER BY dateTimeUploadCompleted DESC")
    suspend fun findCompleted(): List<LocalRecording>

    /**
     * The Flow emits again each time the table changes.
     */
    @Query("SELECT * FROM LOCAL_RECORDING WHERE uploadStatus = :uploadStatus")
    fun findByUploadStatus(uploadStatus: UploadStatus): Flow<List<LocalRecording>>

    /**
     * Also includes rows with no userId; FAILED sorts first and COMPLETED last, and any status
     * outside the list gets NULL, which SQLite sorts before all others.
     */
    @Query("SELECT * FROM local_recording WHERE userId = :userId OR userId IS NULL order BY case uploadStatus when 'FAILED' then 1 when 'PROCESSING' then 2 when 'PENDING' then 3 when 'IN_PROGRESS' then 4 when 'COMPLETED' then 5 end")
    fun observeCompletedRecordings(userId: String): PagingSource<Int, LocalRecording>

    /**
     * Null when no row has that path.
     */
    @Query("SELECT * FROM local_recording WHERE filePath = :filePath")
    suspend fun findByFilepath(filePath: String): LocalRecording?

    @Query("SELECT * FROM local_recording WHERE uId = :id LIMIT 1")
    suspend fun findById(id: Long): LocalRecording?
}

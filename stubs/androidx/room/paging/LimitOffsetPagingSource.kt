/*
 * Stand-in for LimitOffsetPagingSource of androidx.room:room-paging, whose 2.4 line (the one that
 * matches the app's Room 2.4 code) the registry does not serve. Written from its caller,
 * LocalRecordingDao_Impl: it pages the caller's query with LIMIT and OFFSET, turns rows into items
 * through convertRows, and invalidates itself when one of the given tables changes.
 */
package androidx.room.paging

import android.database.Cursor
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class LimitOffsetPagingSource<Value : Any>(
    private val sourceQuery: RoomSQLiteQuery,
    private val db: RoomDatabase,
    vararg tables: String
) : PagingSource<Int, Value>() {

    private val observer = object : InvalidationTracker.Observer(tables) {
        override fun onInvalidated(tables: Set<String>) = invalidate()
    }

    init {
        db.invalidationTracker.addObserver(observer)
        registerInvalidatedCallback { db.invalidationTracker.removeObserver(observer) }
    }

    /**
     * The count and the page are read as two queries outside any transaction, and jumping is left
     * unsupported; Room's own source reads its first page inside a transaction and supports
     * jumping.
     */
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Value> = withContext(Dispatchers.IO) {
        val offset = params.key ?: 0
        val total = query("SELECT COUNT(*) FROM ( ${sourceQuery.sql} )") { if (it.moveToFirst()) it.getInt(0) else 0 }
        val items = query("SELECT * FROM ( ${sourceQuery.sql} ) LIMIT ? OFFSET ?", params.loadSize.toLong(), offset.toLong()) { convertRows(it) }
        val next = offset + items.size
        LoadResult.Page(
            data = items,
            prevKey = if (offset > 0) maxOf(0, offset - params.loadSize) else null,
            nextKey = if (next < total) next else null,
            itemsBefore = offset,
            itemsAfter = maxOf(0, total - next)
        )
    }

    override fun getRefreshKey(state: PagingState<Int, Value>): Int? =
        state.anchorPosition?.let { maxOf(0, it - state.config.initialLoadSize / 2) }

    protected abstract fun convertRows(cursor: Cursor): List<Value>

    /** Runs sql with the source query's arguments first, then [values] bound after them. */
    private fun <T> query(sql: String, vararg values: Long, read: (Cursor) -> T): T {
        val statement = RoomSQLiteQuery.acquire(sql, sourceQuery.argCount + values.size)
        statement.copyArgumentsFrom(sourceQuery)
        values.forEachIndexed { index, value -> statement.bindLong(sourceQuery.argCount + index + 1, value) }
        val cursor = db.query(statement)
        try {
            return read(cursor)
        } finally {
            cursor.close()
            statement.release()
        }
    }
}

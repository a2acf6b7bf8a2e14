/*
 * Moves the schema from version 12 to 13 by adding a nullable userId text column to
 * local_recording, so existing rows read NULL there.
 */
package com.melmeza.video_10_21.Data;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class AppDatabase_AutoMigration_12_13_Impl extends Migration {
  public AppDatabase_AutoMigration_12_13_Impl() {
    super(12, 13);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase database) {
    database.execSQL("ALTER TABLE `local_recording` ADD COLUMN `userId` TEXT DEFAULT NULL");
  }
}

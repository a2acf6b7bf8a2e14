/*
 * Keeps string preferences encrypted under one fixed key name. Reads block the caller until
 * decryption finishes. Writes run on the Default dispatcher and return their Job, so a read made
 * right after a write may not see it yet.
 */
package com.melmeza.video_10_21.Models.AsyncTasks

import android.content.SharedPreferences
import com.melmeza.video_10_21.Services.EncryptionService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class EncryptionSharedPreferencesHandler(private val sharedPreferences: SharedPreferences) : CoroutineScope {

    private val USER_DATA = "USER_DATA"

    /**
     * The getter builds a fresh Job on each access, so every launched write gets its own parent
     * and nothing here cancels them.
     */
    override val coroutineContext get() = Job() + Dispatchers.Default

    fun getPreference(key: String, defVal: String?): String?{
        return runBlocking {
            // A missing key returns defVal as it is; only a stored value is decrypted.
            val encryptedVal = sharedPreferences.getString(key,null)?:return@runBlocking defVal
            try {
                EncryptionService.decrypt(encryptedVal,USER_DATA)
            }catch (e: Exception){
                // A stored value that fails to decrypt gives null, not defVal.
                null
            }
        }
    }

    fun setPreference(key: String, value: String): Job {
        return launch {
            val encryptedVal = EncryptionService.encrypt(value,USER_DATA)
            sharedPreferences.edit().putString(key,encryptedVal).apply()
        }
    }
}

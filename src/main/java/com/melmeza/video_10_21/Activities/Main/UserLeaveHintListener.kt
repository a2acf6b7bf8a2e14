/*
 * Callback the activity invokes just before its default user-leave-hint handling.
 */
package com.melmeza.video_10_21.Activities.Main

interface UserLeaveHintListener {
    fun onUserLeaveHint()
}

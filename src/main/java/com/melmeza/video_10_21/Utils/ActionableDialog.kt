package com.melmeza.video_10_21.Utils

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.melmeza.video_10_21.R

/**
 * A titled message with a negative and a positive button, each running its listener.
 */
class ActionableDialog(
    private val title: String,
    private val body: String,
    private val onNegativeButtonClickListener: DialogInterface.OnClickListener,
    private val onPositiveButtonClickListener: DialogInterface.OnClickListener,
    @StringRes private val negativeButtonText: Int = R.string.cancel,
    @StringRes private val positiveButtonText: Int = R.string.OK,
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setTitle(title)
            .setMessage(body)
            .setNegativeButton(negativeButtonText, onNegativeButtonClickListener)
            .setPositiveButton(positiveButtonText, onPositiveButtonClickListener)
            .create()
}

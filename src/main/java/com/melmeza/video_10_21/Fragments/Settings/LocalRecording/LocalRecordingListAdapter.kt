/*
 * Binds paged LocalRecordingUiData items into rows. Each row's buttons call the lambdas that the
 * item carries, so the adapter starts no work itself. DIFF decides which rows the paging library
 * rebinds after new data arrives.
 */
package com.melmeza.video_10_21.Fragments.Settings.LocalRecording

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.databinding.FragmentLocalRecordingListItemBinding

/**
 * One row per recording: its status, its size while it waits or uploads, its date, the start or
 * retry button, and an info button that tells what the upload waits for.
 */
class LocalRecordingListAdapter :
    PagingDataAdapter<LocalRecordingUiData, LocalRecordingListAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val binding: FragmentLocalRecordingListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(FragmentLocalRecordingListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        /**
         * getItem is null while the item at this position isn't loaded; the row then keeps
         * whatever it showed before.
         */
        val item = getItem(position) ?: return
        with(holder.binding) {
            val context = root.context
            textUploadStatus.setText(item.recordingStatusStringRes)
            textRecordingDateTime.text = item.formattedStartDate
            // A negative size hides the field, and the text is still set from at least 0; for
            // example, -1 formats as zero bytes.
            fileSize.visibility = if (item.recordingSize >= 0) View.VISIBLE else View.GONE
            fileSize.text = Formatter.formatShortFileSize(context, maxOf(item.recordingSize, 0))
            forcePushButton.visibility =
                if (item.showUploadWorkerButton || item.showRetryWorkerButton) View.VISIBLE else View.GONE
            // The retry label wins when both flags are set; the click runs startUploadWorker when
            // it is not null, otherwise retryUploadWorker.
            forcePushButton.setText(if (item.showRetryWorkerButton) R.string.local_recording_retry else R.string.local_recording_start)
            forcePushButton.setOnClickListener { (item.startUploadWorker ?: item.retryUploadWorker)() }
            pendingUploadInfo.visibility = if (item.uploadCriteria.isEmpty()) View.GONE else View.VISIBLE
            // The label is looked up by id and always mirrors the info button's visibility; the !!
            // throws if the row layout lacks it.
            root.findViewById<View>(R.id.pending_upload_info_label)!!.visibility = pendingUploadInfo.visibility
            pendingUploadInfo.setOnClickListener {
                // uploadCriteria holds string resource ids; each id is resolved, and the texts are
                // shown one per line in a long toast.
                Toast.makeText(context, item.uploadCriteria.joinToString("\n") { context.getString(it) }, Toast.LENGTH_LONG).show()
            }
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<LocalRecordingUiData>() {
            override fun areItemsTheSame(oldItem: LocalRecordingUiData, newItem: LocalRecordingUiData) =
                oldItem.localRecordingId == newItem.localRecordingId

            // Only status, size and criteria count as a change; a row whose other fields alone
            // differ keeps its old binding.
            override fun areContentsTheSame(oldItem: LocalRecordingUiData, newItem: LocalRecordingUiData) =
                oldItem.recordingStatusStringRes == newItem.recordingStatusStringRes &&
                    oldItem.recordingSize == newItem.recordingSize &&
                    oldItem.uploadCriteria == newItem.uploadCriteria
        }
    }
}

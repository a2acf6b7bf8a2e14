package com.melmeza.video_10_21.Utils

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import org.kodein.di.DIAware
import org.kodein.di.android.x.viewmodel.viewModel

/**
 * The activity's view model from its DI container, kept in the activity's ViewModelStore.
 */
inline fun <reified VM : ViewModel, A> A.activityViewModel(): Lazy<VM> where A : ComponentActivity, A : DIAware =
    viewModel()

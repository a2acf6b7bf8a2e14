/*
 * Stand-in for viewModel() of Kodein's kodein-di-framework-android-x-viewmodel, which the registry
 * does not serve. Written from its callers (MainActivity, SettingsFragment, ListenFragment): the
 * view model comes from the owner's DI container and is kept in the owner's ViewModelStore, so it
 * lives as long as the activity or fragment does.
 */
package org.kodein.di.android.x.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance

inline fun <reified VM : ViewModel, F> F.viewModel(): Lazy<VM> where F : ViewModelStoreOwner, F : DIAware = lazy {
    ViewModelProvider(this, object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = direct.instance<VM>() as T
    }).get(VM::class.java)
}

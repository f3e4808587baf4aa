package viewmodels

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel

/** The fragment's ViewModel; its SavedStateHandle holds the fragment's arguments. */
inline fun <reified VM : ViewModel> Fragment.viewModel(): Lazy<VM> = viewModels()

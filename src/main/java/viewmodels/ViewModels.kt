package viewmodels

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel

/** Its SavedStateHandle holds the fragment's arguments. */
inline fun <reified VM : ViewModel> Fragment.viewModel(): Lazy<VM> = viewModels()

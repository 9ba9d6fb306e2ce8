package app.network

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.dispatch.MultiDispatch
import app.repository.ApiRepository

/** Runs the update check for MainActivity; [source] carries the service (see MultiDispatch(ApiService)). */
class UpdateViewModel(source: MultiDispatch) : ViewModel() {
    val repository = ApiRepository(source.target as ApiService)

    internal val state = MutableLiveData<ApiState>()

    /** Each state of the check, in order. */
    val updateResult: LiveData<ApiState> get() = state
}

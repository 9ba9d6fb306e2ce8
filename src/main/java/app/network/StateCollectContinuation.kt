package app.network

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flow

/** Coroutine body that runs the API call and hands its states to this holder's collector. */
fun UpdateViewModel.collectState(): suspend CoroutineScope.() -> Unit = {
    flow(this@collectState.repository.apiCall()).collect(
        StateCollector(this@collectState))
}

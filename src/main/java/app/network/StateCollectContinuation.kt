package app.network

import app.scope.TaskScope
import app.stream.LambdaStream

/** Coroutine body that runs the API call and hands its states to this holder's collector. */
fun ApiStateHolder.collectState(): suspend TaskScope.() -> Unit = {
    LambdaStream(14, this@collectState.repository.apiCall()).collect(
        StateCollector(this@collectState))
}

package app.network

import kotlinx.coroutines.flow.FlowCollector

/** Hands each state of the check to [viewModel]'s updateResult (collected on the main thread). */
class StateCollector(private val viewModel: UpdateViewModel) : FlowCollector<ApiState> {
    override suspend fun emit(value: ApiState) {
        viewModel.state.value = value
    }
}

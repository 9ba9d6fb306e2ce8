// Stand-ins for shrunk Play services task pieces: the continuation runs a call on a client and its result
// holder; TaskHandle keys a holder.
package tasks

interface TaskContinuation {
    fun requestUpdates(impl: Any?, resultHolder: Any?)
}

interface TaskHandle

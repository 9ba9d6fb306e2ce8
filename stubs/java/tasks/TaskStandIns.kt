// Stand-ins for shrunk Play services task pieces: the result holder is the real TaskCompletionSource; the
// continuation runs a call on a client and its result holder; TaskHandle keys a holder.
package tasks

typealias ResultSource = com.google.android.gms.tasks.TaskCompletionSource<Any?>

interface TaskContinuation {
    fun requestUpdates(impl: Any?, resultHolder: Any?)
}

interface TaskHandle

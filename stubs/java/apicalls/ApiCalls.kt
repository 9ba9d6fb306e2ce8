// Stand-ins for shrunk Play services API-call pieces: a call that may hold state per task, and the key of a
// registered listener (the real ListenerHolder.ListenerKey).
package apicalls

import com.google.android.gms.common.api.internal.ListenerHolder
import tasks.TaskHandle

typealias ListenerKey = ListenerHolder.ListenerKey<*>

interface ClientCall {
    fun obtainHolder(key: TaskHandle): Any?
}

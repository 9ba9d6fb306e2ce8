// Stand-in for a shrunk Play services API-call piece: a call that may hold state per task.
package apicalls

import tasks.TaskHandle

interface ClientCall {
    fun obtainHolder(key: TaskHandle): Any?
}

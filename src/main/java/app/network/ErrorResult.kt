/*
 * Error state that carries a message. Equality and hash code depend only on that message, so two
 * instances with the same text compare equal.
 */
package app.network

class ErrorResult(@JvmField val message: String) : ApiState() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorResult) return false

        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        return message.hashCode()
    }

    override fun toString(): String {
        return "Error(message=$message)"
    }
}

// Stand-in for Gson's shrunk ObjectConstructor (i2.a_2): makes a new object.
package i2

interface a_2 {
    fun n(): Any
}

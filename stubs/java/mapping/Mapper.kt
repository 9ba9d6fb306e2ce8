// Stand-in for a shrunk function interface (mapping.Mapper): maps one value to another.
package mapping

interface Mapper {
    fun apply(obj: Any?): Any?
}

// Stand-in for a shrunk supplier interface (flags.FlagSupplier): gives a flag's current value.
package flags

interface FlagSupplier {
    fun getFlagValue(): Any?
}

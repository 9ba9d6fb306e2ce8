// Stand-in for a shrunk factory interface (instances.InstanceFactory): makes a new instance.
package instances

interface InstanceFactory {
    fun newInstance(): Any?
}

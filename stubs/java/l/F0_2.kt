// Stand-in for appcompat's shrunk menu-item hover listener (l.F0_2): hover entered (c) and left (o) an item.
package l

interface F0_2 {
    fun c(menu: k.l_2, item: k.o_2)

    fun o(menu: k.l_2, item: k.o_2)
}

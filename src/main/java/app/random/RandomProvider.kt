/*
 * Supplies the Random kept in a ValueHolder, casting whatever the holder returns to Random.
 */
package app.random

import holders.ValueHolder

import java.util.Random

class RandomProvider : RandomSource() {
    @JvmField
    val randomHolder = ValueHolder(5)

    override val random: Random
        get() {
            val value = randomHolder.get()
            return value as Random
        }
}

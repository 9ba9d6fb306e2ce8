/*
 * Gives each calling thread its own ThreadLocalRandom instead of one shared Random.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : RandomSource() {
    override val random: Random
        get() {
            return ThreadLocalRandom.current()
        }
}

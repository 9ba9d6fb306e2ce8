// Stand-in for Kotlin's shrunk platform random base (app.random.RandomSource): a source of a java.util.Random.
package app.random

import java.util.Random

abstract class RandomSource {
    abstract val random: Random
}

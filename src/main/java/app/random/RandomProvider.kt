/*
 * Adapts a java.util.Random supplied by a subclass to Kotlin's Random. Integer draws come straight
 * from it. Bit draws are cut from the top bits of one nextInt, and a mask makes a bitCount of 0
 * yield 0; for example, bitCount 3 shifts right by 29 and gives 0 to 7.
 */
package app.random

/**
 * A kotlin.random.Random drawing from the java.util.Random that the subclass gives.
 */
abstract class RandomProvider : kotlin.random.Random() {
    abstract val random: java.util.Random

    // 取高位的 bitCount 位
    override fun nextBits(bitCount: Int): Int =
        (random.nextInt() ushr (32 - bitCount)) and (-bitCount shr 31)

    override fun nextInt(): Int = random.nextInt()
}

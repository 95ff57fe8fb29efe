/*
 * Supplies the JDK ThreadLocalRandom instance bound to whichever thread reads random.
 */
package app.random.threadlocal

import app.random.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : RandomProvider() {
  override val random: Random
    get() = ThreadLocalRandom.current()
}

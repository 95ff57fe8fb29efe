/*
 * Gives each thread its own java.util.Random, created lazily on that thread's first access.
 */
package app.random

import java.util.Random

class StoredRandomProvider : RandomProvider() {
  val storage: ThreadLocal<Random> =
    object : ThreadLocal<Random>() {
      override fun initialValue(): Random {
        return Random()
      }
    }

  override val random: Random
    get() = storage.get()
}

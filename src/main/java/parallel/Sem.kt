package parallel

import java.util.concurrent.atomic.AtomicInteger

/** The last id given to a [Sem]. */
val semaphoreId = AtomicInteger()

/**
 * The monitor that a race synchronizes on, waits on and notifies through. It extends
 * java.lang.Object so that Kotlin lets its callers use wait and notifyAll.
 */
@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
class Sem(val id: Int) : Object() {
  override fun toString() = "Sem($id)"
}

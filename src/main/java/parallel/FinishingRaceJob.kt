package parallel

import java.util.concurrent.ExecutorService

/**
 * One racing job: [compute] gives its result, and [isFull] says whether that result may win; a
 * result that may not is still kept. With [timeoutMillis] the job gives up once that time has
 * passed since it started, and with [delayMillis] it starts that long after the race's first job.
 */
class Thunk<T>(
  val compute: () -> T,
  val isFull: (T) -> Boolean = { true },
  val timeoutMillis: Long? = null,
  val delayMillis: Long? = null
)

/**
 * Plays job [id] of the race in [fanOut]: [sched] returns once the job's outcome is registered.
 * Every callback of [fanOut] is called holding its lock.
 */
class FinishingRaceJob<T>(private val thunk: Thunk<T>, private val id: Int, private val fanOut: FilteringFanOut<T>
): EndOfLineParallel<Unit>() {
  /** Set once the thunk's own task has registered its result or exception. */
  private var registered = false

  override fun getDeps(): List<Parallel<*>> = emptyList()
  override fun getResult() = Unit

  override fun sched(ioPool: ExecutorService) {
    val lock = fanOut.lock
    synchronized(lock) {
      if (fanOut.status != 0) {
        fanOut.registerSkipped(id)
        return
      }
      if (thunk.delayMillis != null) {
        val waitStart = System.currentTimeMillis()
        while (fanOut.status == 0) {
          val left = (fanOut.startTimeOfFirstThunk ?: waitStart) + thunk.delayMillis - System.currentTimeMillis()
          if (left <= 0) break
          lock.wait(left)
        }
        if (fanOut.status != 0) {
          fanOut.registerSkippedDelayed(id)
          return
        }
      }
      if (fanOut.startTimeOfFirstThunk == null) fanOut.startTimeOfFirstThunk = System.currentTimeMillis()
      // The task is never interrupted: a late result is dropped by fanOut.
      ioPool.execute { runThunk() }
      val deadline = thunk.timeoutMillis?.let { System.currentTimeMillis() + it }
      while (!registered && fanOut.status == 0) {
        if (deadline == null) {
          lock.wait()
        } else {
          val left = deadline - System.currentTimeMillis()
          if (left <= 0) break
          lock.wait(left)
        }
      }
      when {
        registered -> {}
        fanOut.status != 0 -> fanOut.registerLostRace(id)
        else -> fanOut.registerTimeout(id)
      }
    }
  }

  private fun runThunk() {
    val res = try {
      thunk.compute()
    } catch (e: Exception) {
      synchronized(fanOut.lock) {
        fanOut.registerException(e)
        registered = true
      }
      return
    }
    synchronized(fanOut.lock) {
      if (thunk.isFull(res)) fanOut.registerFull(id, res) else fanOut.registerDqf(id, res)
      registered = true
    }
  }
}

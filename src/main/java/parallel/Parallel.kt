package parallel

import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService

/** A piece of work that runs after its deps and then gives a result of type R. */
interface Parallel<R> {
  fun getDeps(): List<Parallel<*>>

  /** Does this piece's own work; every dep has finished when it is called. */
  fun sched(ioPool: ExecutorService)

  fun getResult(): R
}

/** The base of a [Parallel] whose result goes back to the caller of [runIn]. */
abstract class EndOfLineParallel<R> : Parallel<R>

/** Marks a [Parallel] whose deps are told apart by their place in [Parallel.getDeps]. */
interface PreserveDepsOrder

/**
 * Runs each dep in [ioPool] in the order listed and waits for all of them, then runs this one and
 * returns its result. A dep's exception propagates. The deps' runs wait for each other in the pool,
 * so it must be a pool that grows, such as `Executors.newCachedThreadPool()`.
 */
fun <R> Parallel<R>.runIn(ioPool: ExecutorService): R {
  val running = getDeps().map { dep -> ioPool.submit(Callable { dep.runIn(ioPool) }) }
  try {
    running.forEach { it.get() }
  } catch (e: ExecutionException) {
    throw e.cause ?: e
  }
  sched(ioPool)
  return getResult()
}

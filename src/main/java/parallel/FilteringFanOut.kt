package parallel

import java.util.concurrent.ExecutorService

/** Runs the given thunks as racing jobs and collects the result of each of them.
 *  The winner is the first job that registers a full result.
 */
class FilteringFanOut<T>(thunks: List<Thunk<T>>
): EndOfLineParallel<Pair<Int, List<RacerResult<T>>>>(), PreserveDepsOrder {
  override fun getDeps(): List<Parallel<*>> =  deps_
  override fun getResult(): Pair<Int, List<RacerResult<T>>> =
    synchronized(lock) {
      if (exceptionThrown != null) throw exceptionThrown as Exception
      check(status != 0) {
        "status indicates 'still running', but we're already querying the result"
      }
      // status holds the winner's 1-based id, so subtracting 1 gives its index: status 3 means job
      // index 2 won.
      Pair(status-1, results.mapIndexed {
          index, res -> res ?:
            throw IllegalStateException("Result of job ${index} is null at the end of the race")
        })
    }

  private fun register(id: Int, res: RacerResult<T>) {
    // A job already marked timed out or lost may still finish later; its result is then dropped
    // silently instead of failing the duplicate check below.
    if (results[id-1] == RacerResult.Timeout || results[id-1] == RacerResult.LostRace) {
      return
    }
    if (results[id-1] != null) {
      throw IllegalStateException("Registering a job's result cannot happen twice")
    }
    results[id-1] = res
  }

  //---------------------------------SCHEDULING-CALLBACK-----------------------------------

  fun registerException(e: Exception) {
    // Only the first exception is kept; getResult rethrows it before looking at any result.
    if (exceptionThrown == null) {
      exceptionThrown = e
    }
    status = -1
    // notifyAll needs the caller to hold the monitor of lock, as do the other register calls that
    // notify.
    lock.notifyAll()
  }

  /** Register that this job lost a race.
   *
   *  Note: id is 1-based (it's index+1)
   */
  fun registerLostRace(id: Int) {
    if (!(status > 0 || exceptionThrown != null)) throw IllegalStateException(
      "Can only lose race if we have a known winner (or a job propagated an exception)")
    register(id, RacerResult.LostRace)
  }

  fun registerSkipped(id: Int) {
    if (!(status > 0 || exceptionThrown != null)) throw IllegalStateException(
      "Can only be skipped if we have a known winner (or a job propagated an exception)"
    )
    register(id, RacerResult.Skipped)
  }

  /**
   * Unlike [registerSkipped], this only requires that some job has already started.
   */
  fun registerSkippedDelayed(id: Int) {
    if (startTimeOfFirstThunk == null) throw IllegalStateException(
      "Can only be skipped if another job has already started"
    )
    register(id, RacerResult.SkippedDelayed)
  }

  fun registerTimeout(id: Int) {
    if (!(status == 0 && exceptionThrown == null)) throw IllegalStateException(
      "Can only timeout if no one else won (and no job propagated an exception)")
    register(id, RacerResult.Timeout)
    // Not notifying for others' timeouts.
  }

  fun registerDqf(id: Int, res: T) {
    register(id, RacerResult.FromJob(res))
    lock.notifyAll()
  }

  fun registerFull(id: Int, res: T) {
    check(status != -1) { "can't have a winner when status is -1" }
    register(id, RacerResult.FromJob(res))
    // Only the first full result sets the winner; later full results are still stored but leave
    // status unchanged.
    if (status == 0) status = id
    lock.notifyAll()
  }

  override fun sched(ioPool: ExecutorService) {
    synchronized(lock) {
      // A race with no winner yet is closed here, so a later registerFull fails its check.
      if (status == 0) status = -1
    }
  }

  val lock = Sem(semaphoreId.incrementAndGet())
  var status = 0 // 0 means no job won yet, -1 means no winner can be accepted (exception or [sched]), else it's 1 + jobIndex of winning job
  var exceptionThrown: Exception? = null
  private val numJobs = thunks.size

  /**
   * Ids start at 1 so that status 0 can mean no winner.
   */
  private val deps_ = thunks.mapIndexed { index, job -> FinishingRaceJob(job, index + 1, this) }
  private val results: MutableList<RacerResult<T>?> = MutableList(numJobs){null}

  /** Set once a job has started; [registerSkippedDelayed] requires it. */
  var startTimeOfFirstThunk: Long? = null

  private fun dbgPrnt(msg: String) {
    synchronized(lock) {
      println("${lock} : $msg (#jobs: ${numJobs} status: ${status}  results: ${results})")
    }
  }
}

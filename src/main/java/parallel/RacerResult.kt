package parallel

/** How one job of a race ended. */
sealed class RacerResult<out T> {
  /** The job's own result, full or not. */
  data class FromJob<T>(val res: T) : RacerResult<T>()

  /** The job ran past its timeout while no one had won. */
  data object Timeout : RacerResult<Nothing>()

  /** Another job won, or failed the race, while this one ran. */
  data object LostRace : RacerResult<Nothing>()

  /** The race was decided before this job started. */
  data object Skipped : RacerResult<Nothing>()

  /** The race was decided while this job waited out its start delay. */
  data object SkippedDelayed : RacerResult<Nothing>()
}

/*
 * Round-trips five rule types through JSON, printing each encoding beside the decoded class, then
 * races five jobs that each end a different way and prints every outcome.
 */
import kotlinx.serialization.json.Json
import parallel.FilteringFanOut
import parallel.Thunk
import parallel.runIn
import spec.cvlast.CVLRuleType
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/** Encodes a few rule types and decodes them back, then runs a race of five jobs. */
fun main() {
  val ruleTypes = listOf(
    CVLRuleType.Single.FromUser.SpecFile,
    CVLRuleType.Single.EnvFree.NonPayable,
    CVLRuleType.Group.StaticEnvFree,
    CVLRuleType.Single.InvariantCheck.Preservation(),
    CVLRuleType.Group.InvariantCheck()
  )
  for (ruleType in ruleTypes) {
    val json = Json.encodeToString(CVLRuleType.serializer(), ruleType)
    val decoded = Json.decodeFromString(CVLRuleType.serializer(), json)
    println("$json -> ${decoded::class.qualifiedName}")
  }

  // Stays shut until the race returns, so job 3 is still blocked when job 0 wins and is reported
  // as LostRace; the countdown then frees its pool thread.
  val loserGoesOn = CountDownLatch(1)
  val ioPool = Executors.newCachedThreadPool()
  // Job 0 wins at about 1000 ms, well before job 4's 5000 ms delay runs out, so job 4 ends as
  // SkippedDelayed.
  val race = FilteringFanOut(listOf(
    Thunk({ Thread.sleep(1000); "winner" }),
    Thunk({ "refused" }, isFull = { false }),
    Thunk({ Thread.sleep(2000); "too late" }, timeoutMillis = 100),
    Thunk({ loserGoesOn.await(); "lost" }),
    Thunk({ "delayed" }, delayMillis = 5000)
  ))
  val (winner, results) = race.runIn(ioPool)
  loserGoesOn.countDown()
  println("winner: job $winner")
  results.forEachIndexed { index, result -> println("job $index: $result") }
  ioPool.shutdown()
}

/*
 * Tests a FilteringFanOut race: how each job's ending is reported, that a thunk's exception leaves
 * runIn unwrapped, and which register calls are refused.
 */
package parallel

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertSame

class FilteringFanOutTest {
  private val ioPool = Executors.newCachedThreadPool()

  @AfterTest
  fun stopPool() {
    // Stops the sleeping and latch-blocked thunks, which the race never interrupts.
    ioPool.shutdownNow()
  }

  @Test
  fun raceEndsEachJobInItsOwnWay() {
    val loserGoesOn = CountDownLatch(1)
    // Job 3 wins at about 1500 ms, after job 1's 100 ms timeout and while job 2 still blocks on
    // the latch.
    val race = FilteringFanOut(listOf(
      Thunk({ "refused" }, isFull = { false }),
      Thunk({ Thread.sleep(60_000); "too late" }, timeoutMillis = 100),
      Thunk({ loserGoesOn.await(); "lost" }),
      Thunk({ Thread.sleep(1500); "winner" }),
      Thunk({ "delayed" }, delayMillis = 60_000)
    ))
    val result = race.runIn(ioPool)
    loserGoesOn.countDown()
    assertEquals(Pair(3, listOf(RacerResult.FromJob("refused"), RacerResult.Timeout, RacerResult.LostRace,
      RacerResult.FromJob("winner"), RacerResult.SkippedDelayed)), result)
  }

  @Test
  fun thunkExceptionComesOutOfRunIn() {
    val failure = IllegalArgumentException("bad input")
    val race = FilteringFanOut(listOf(Thunk({ throw failure }), Thunk({ Thread.sleep(60_000) })))
    // The failure must come out as the very instance thrown.
    assertSame(failure, assertFailsWith<IllegalArgumentException> { race.runIn(ioPool) })
  }

  @Test
  fun registerCallsKeepTheRules() {
    val closed = FilteringFanOut(listOf(Thunk({ Thread.sleep(60_000); "late" }, timeoutMillis = 50)))
    closed.runIn(ioPool)
    assertFailsWith<IllegalStateException> { synchronized(closed.lock) { closed.registerFull(1, "late") } }

    val race = FilteringFanOut(listOf(Thunk({ "a" }), Thunk({ "b" }), Thunk({ "c" })))
    synchronized(race.lock) {
      assertFailsWith<IllegalStateException> { race.registerLostRace(1) }
      race.registerTimeout(1)
      race.registerDqf(2, "b")
      assertFailsWith<IllegalStateException> { race.registerDqf(2, "b again") }
      race.registerFull(3, "c")
      race.registerFull(1, "late")
    }
    // Ids passed to the register calls count from 1 while the list counts from 0, so id 3 winning
    // gives 2; the late registerFull(1) leaves entry 0 as Timeout.
    assertEquals(Pair(2, listOf(RacerResult.Timeout, RacerResult.FromJob("b"), RacerResult.FromJob("c"))),
      race.getResult())
  }
}

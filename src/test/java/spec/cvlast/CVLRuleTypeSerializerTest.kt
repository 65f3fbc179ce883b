/*
 * Checks that CVLRuleType values survive a JSON round trip through the sealed serializers at
 * several levels of the hierarchy, that the "type" discriminator holds the fully qualified class
 * name, and that the Group serializer refuses a Single subtype.
 */
package spec.cvlast

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertSame

class CVLRuleTypeSerializerTest {
   /** Encodes [value] with [serializer], checks the discriminator and returns the decoded value. */
   private fun <T> roundTrip(serializer: KSerializer<T>, value: T, discriminator: String?): T {
      val json = Json.encodeToString(serializer, value)
      // A missing "type" key yields null through the safe calls, so passing null as discriminator
      // asserts that the encoding has none.
      assertEquals(discriminator, Json.parseToJsonElement(json).jsonObject["type"]?.jsonPrimitive?.content)
      return Json.decodeFromString(serializer, json)
   }

   @Test
   fun eachSerializerRoundTrips() {
      // Objects decode to the very same instance and are checked with assertSame; classes decode
      // to new instances, so only their type is checked.
      assertSame(CVLRuleType.Single.FromUser.SpecFile, roundTrip(CVLRuleType.serializer(),
         CVLRuleType.Single.FromUser.SpecFile, "spec.cvlast.CVLRuleType.Single.FromUser.SpecFile"))
      assertIs<CVLRuleType.Group.InvariantCheck>(roundTrip(CVLRuleType.serializer(),
         CVLRuleType.Group.InvariantCheck(), "spec.cvlast.CVLRuleType.Group.InvariantCheck"))
      // A serializer for an inner branch such as Single still writes the full class name of a
      // deeply nested subtype.
      assertIs<CVLRuleType.Single.GeneratedFromBasicRule.AssertTautologyCheck.IFFBothTrue>(roundTrip(
         CVLRuleType.Single.serializer(), CVLRuleType.Single.GeneratedFromBasicRule.AssertTautologyCheck.IFFBothTrue(),
         "spec.cvlast.CVLRuleType.Single.GeneratedFromBasicRule.AssertTautologyCheck.IFFBothTrue"))
      assertSame(CVLRuleType.Group.StaticEnvFree, roundTrip(CVLRuleType.Group.serializer(),
         CVLRuleType.Group.StaticEnvFree, "spec.cvlast.CVLRuleType.Group.StaticEnvFree"))
      assertIs<CVLRuleType.Single.EnvFree.Static>(roundTrip(CVLRuleType.Single.EnvFree.serializer(),
         CVLRuleType.Single.EnvFree.Static(), "spec.cvlast.CVLRuleType.Single.EnvFree.Static"))
      // The singletons' own serializers write no discriminator.
      assertSame(CVLRuleType.Single.EnvFree.NonPayable, roundTrip(CVLRuleType.Single.EnvFree.NonPayable.serializer(),
         CVLRuleType.Single.EnvFree.NonPayable, null))
      assertSame(CVLRuleType.Group.StaticEnvFree, roundTrip(CVLRuleType.Group.StaticEnvFree.serializer(),
         CVLRuleType.Group.StaticEnvFree, null))
   }

   @Test
   fun singleSubtypeIsNotAGroup() {
      // Encoded with the root serializer, the JSON names a Single subtype, which the Group
      // serializer cannot resolve, so decoding throws SerializationException.
      val json = Json.encodeToString(CVLRuleType.serializer(), CVLRuleType.Single.BuiltIn())
      assertFailsWith<SerializationException> { Json.decodeFromString(CVLRuleType.Group.serializer(), json) }
   }
}

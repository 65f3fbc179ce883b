// ObjectSerializer is internal to kotlinx.serialization
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package spec.cvlast

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

/**
 * Returns a serializer for the StaticEnvFree singleton. Its serial name is the same string the
 * Group sealed serializer gives this subclass, and decoding yields that one instance.
 */
internal object CVLRuleTypeGroupStaticEnvFreeCachedSerializer : () -> KSerializer<Any> {
   @Suppress("UNCHECKED_CAST")
   override operator fun invoke(): KSerializer<Any> {
      return ObjectSerializer("spec.cvlast.CVLRuleType.Group.StaticEnvFree", CVLRuleType.Group.StaticEnvFree, emptyArray<Annotation>()) as KSerializer<Any>
   }
}

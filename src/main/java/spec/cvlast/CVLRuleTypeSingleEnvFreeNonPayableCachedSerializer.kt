// ObjectSerializer is internal to kotlinx.serialization
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package spec.cvlast

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

/**
 * Returns a serializer for the NonPayable singleton under the same serial name the EnvFree sealed
 * serializer uses for it. Decoding always returns that single object instance.
 */
internal object CVLRuleTypeSingleEnvFreeNonPayableCachedSerializer : () -> KSerializer<Any> {
   @Suppress("UNCHECKED_CAST")
   override operator fun invoke(): KSerializer<Any> {
      return ObjectSerializer("spec.cvlast.CVLRuleType.Single.EnvFree.NonPayable", CVLRuleType.Single.EnvFree.NonPayable, emptyArray<Annotation>()) as KSerializer<Any>
   }
}

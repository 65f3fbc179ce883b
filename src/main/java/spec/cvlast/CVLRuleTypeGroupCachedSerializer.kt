/*
 * Builds by hand a sealed-class serializer for CVLRuleType.Group that covers two subclasses.
 * InvariantCheck goes through its own serializer(), and the StaticEnvFree object goes through the
 * internal ObjectSerializer, which the opt-in and suppressions make reachable.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
// ObjectSerializer and the annotated SealedClassSerializer constructor are internal to kotlinx.serialization
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package spec.cvlast

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.internal.ObjectSerializer
import kotlin.reflect.KClass

internal object CVLRuleTypeGroupCachedSerializer : () -> KSerializer<Any> {
   @Suppress("UNCHECKED_CAST")
   override operator fun invoke(): KSerializer<Any> {
      val baseClass = CVLRuleType.Group::class
      // Keep this order equal to the serializers array, since the sealed serializer pairs each
      // class with a serializer by position.
      val subclasses = arrayOf<KClass<out CVLRuleType.Group>>(
         CVLRuleType.Group.InvariantCheck::class,
         CVLRuleType.Group.StaticEnvFree::class
      )
      val serializers = arrayOf<KSerializer<out CVLRuleType.Group>>(
         CVLRuleType.Group.InvariantCheck.serializer(),
         ObjectSerializer("spec.cvlast.CVLRuleType.Group.StaticEnvFree", CVLRuleType.Group.StaticEnvFree, emptyArray<Annotation>())
      )
      // The unchecked cast widens the result to KSerializer<Any>, as the factory type requires,
      // and every call builds a new serializer.
      return SealedClassSerializer("spec.cvlast.CVLRuleType.Group", baseClass, subclasses, serializers, emptyArray<Annotation>()) as KSerializer<Any>
   }
}

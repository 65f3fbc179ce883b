/*
 * Builds by hand a sealed-class serializer for CVLRuleType.Single.EnvFree that covers two
 * subclasses. Static goes through its own serializer(), and the NonPayable object goes through the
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

internal object CVLRuleTypeSingleEnvFreeCachedSerializer : () -> KSerializer<Any> {
   @Suppress("UNCHECKED_CAST")
   override operator fun invoke(): KSerializer<Any> {
      val baseClass = CVLRuleType.Single.EnvFree::class
      // Entry i here must match entry i in serializers, because the sealed serializer pairs class
      // and serializer by index.
      val subclasses = arrayOf<KClass<out CVLRuleType.Single.EnvFree>>(
         CVLRuleType.Single.EnvFree.Static::class,
         CVLRuleType.Single.EnvFree.NonPayable::class
      )
      val serializers = arrayOf<KSerializer<out CVLRuleType.Single.EnvFree>>(
         CVLRuleType.Single.EnvFree.Static.serializer(),
         ObjectSerializer("spec.cvlast.CVLRuleType.Single.EnvFree.NonPayable", CVLRuleType.Single.EnvFree.NonPayable, emptyArray<Annotation>())
      )
      // The unchecked cast widens the result to KSerializer<Any>, and a fresh serializer is built
      // on every call.
      return SealedClassSerializer("spec.cvlast.CVLRuleType.Single.EnvFree", baseClass, subclasses, serializers, emptyArray<Annotation>()) as KSerializer<Any>
   }
}

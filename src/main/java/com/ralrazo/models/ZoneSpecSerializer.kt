/*
 * Stores a ZoneSpec as one primitive string: the getCode text on write, read back through
 * ZoneSpec.parse. Fixed and IANA zones therefore share one serialized form.
 */
package com.ralrazo.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ZoneSpecSerializer : KSerializer<ZoneSpec> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("com.ralrazo.models.ZoneSpec", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: ZoneSpec) {
        encoder.encodeString(value.getCode())
    }

    override fun deserialize(decoder: Decoder): ZoneSpec {
        // A stored zone id that TimeZone.of does not recognise makes decoding throw.
        return ZoneSpec.parse(decoder.decodeString())
    }
}

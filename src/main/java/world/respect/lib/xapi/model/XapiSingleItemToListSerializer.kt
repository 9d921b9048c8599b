/*
 * Lets a statements body be either one statement or an array by wrapping a lone element before
 * list decoding.
 */
package world.respect.lib.xapi.model

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonTransformingSerializer

object XapiSingleItemToListSerializer : JsonTransformingSerializer<List<XapiStatement>>(ListSerializer(XapiStatement.serializer())) {
    /**
     * A lone object {"id":"s"} becomes [{"id":"s"}]; serialization is unchanged.
     */
    override fun transformDeserialize(element: JsonElement) = element as? JsonArray ?: JsonArray(listOf(element))
}

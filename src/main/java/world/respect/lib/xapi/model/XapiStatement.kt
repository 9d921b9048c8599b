/*
 * Serializable xAPI statement with required actor, verb and object as raw JSON and the other
 * fields nullable.
 */
package world.respect.lib.xapi.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

@Serializable
data class XapiStatement(
    val id: String?,
    val actor: JsonObject,
    val verb: JsonObject,
    val `object`: JsonObject,
    val result: JsonObject?,
    val context: JsonObject?,
    val timestamp: String?,
    val stored: String?,
    val authority: JsonObject?,
    val version: String?,
    val attachments: JsonArray?,
)

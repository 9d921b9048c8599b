/*
 * Keeps activity profile documents in a concurrent map keyed by activity id and profile id. Put
 * stores a document as given, post merges JSON objects key by key into the stored one, get and
 * delete work on one key, and the multi-document read lists profile ids for one activity.
 */
package world.respect.datalayer.memory

import io.ktor.http.ContentType
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import world.respect.lib.dataloadstate.DataLoadParams
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.dataloadstate.NoDataLoadedState
import world.respect.lib.xapi.exceptions.XapiException
import world.respect.lib.xapi.model.XapiDocument
import world.respect.lib.xapi.resources.XapiActivityProfileResource
import world.respect.lib.xapi.resources.XapiActivityProfileResource.MultiDocParams
import world.respect.lib.xapi.resources.XapiActivityProfileResource.SingleDocumentParams

class XapiActivityProfileResourceMemory : XapiActivityProfileResource {
    /**
     * SingleDocumentParams is a data class, so keys match by value of both ids.
     */
    private val documents = ConcurrentHashMap<SingleDocumentParams, XapiDocument>()

    override suspend fun get(param: SingleDocumentParams, headers: DataLoadParams) =
        documents[param]?.let { DataReadyState(it) } ?: NoDataLoadedState<XapiDocument>()

    /**
     * Scans every key; an activity with no documents gives an empty list, not NoDataLoadedState,
     * and the order follows the map's iteration.
     */
    override suspend fun getMultipleDocuments(param: MultiDocParams, headers: DataLoadParams) =
        DataReadyState(documents.keys.filter { it.activityId == param.activityId }.map { it.profileId })

    override suspend fun post(param: SingleDocumentParams, data: XapiDocument) {
        // compute applies the merge atomically per key; if jsonObject throws, the exception leaves
        // the compute call and the stored mapping stays as it was.
        documents.compute(param) { _, stored ->
            val merged = stored?.let { jsonObject(it) }.orEmpty() + jsonObject(data)
            XapiDocument(JsonObject(merged).toString().toByteArray(), ContentType.Application.Json)
        }
    }

    /**
     * Replaces the whole document with no JSON check, keeping the caller's content type.
     */
    override suspend fun put(param: SingleDocumentParams, data: XapiDocument) = documents.set(param, data)

    override suspend fun delete(param: SingleDocumentParams) {
        documents.remove(param)
    }

    /**
     * Malformed or non-UTF-8 JSON and valid JSON that is not an object (an array or primitive) all
     * become the same 400 error.
     */
    private fun jsonObject(document: XapiDocument) =
        runCatching { Json.parseToJsonElement(document.content.decodeToString()) }.getOrNull() as? JsonObject
            ?: throw XapiException(400, "Not a JSON object")
}

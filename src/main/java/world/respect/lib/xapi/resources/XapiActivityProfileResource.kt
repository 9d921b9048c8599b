/*
 * Contract for activity profile document storage, with parameter types built from query
 * parameters. Single-document calls need both activityId and profileId, while listing needs only
 * activityId; a missing one fails with a 400 XapiException before any store method runs.
 */
package world.respect.lib.xapi.resources

import io.ktor.http.Parameters
import world.respect.lib.dataloadstate.DataLoadParams
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.xapi.exceptions.XapiException
import world.respect.lib.xapi.model.XapiDocument

interface XapiActivityProfileResource {
    data class SingleDocumentParams(val activityId: String, val profileId: String) {
        companion object {
            fun fromParameters(params: Parameters) = SingleDocumentParams(params.required("activityId"), params.required("profileId"))
        }
    }

    data class MultiDocParams(val activityId: String) {
        companion object {
            fun fromParameters(params: Parameters) = MultiDocParams(params.required("activityId"))
        }
    }

    suspend fun get(param: SingleDocumentParams, headers: DataLoadParams): DataLoadState<XapiDocument>
    suspend fun getMultipleDocuments(param: MultiDocParams, headers: DataLoadParams): DataLoadState<List<String>>
    suspend fun post(param: SingleDocumentParams, data: XapiDocument)
    suspend fun put(param: SingleDocumentParams, data: XapiDocument)
    suspend fun delete(param: SingleDocumentParams)
}

/**
 * A missing name throws, e.g. a delete without activityId fails with "activityId is required".
 */
private fun Parameters.required(name: String) = this[name] ?: throw XapiException(400, "$name is required")

/*
 * Contract for storing and querying xAPI statements, with the query filters read from request
 * parameters.
 */
package world.respect.lib.xapi.resources

import io.ktor.http.Parameters
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import world.respect.lib.dataloadstate.DataLoadParams
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.xapi.model.XapiStatement
import world.respect.lib.xapi.model.XapiStatementResult

interface XapiStatementsResource {
    data class GetStatementParams(val statementId: String?, val agent: JsonObject?, val verb: String?, val activity: String?) {
        companion object {
            fun fromParams(params: Parameters, json: Json) = GetStatementParams(
                params["statementId"], params["agent"]?.let { json.decodeFromString(it) }, params["verb"], params["activity"]
            )
        }
    }

    suspend fun get(params: GetStatementParams, dataLoadParams: DataLoadParams): DataLoadState<XapiStatementResult>
    suspend fun post(statements: List<XapiStatement>): DataLoadState<List<String>>
}

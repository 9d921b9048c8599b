/*
 * Serves GET and POST on "statements" for xAPI statements, building a fresh XapiStatementsResource
 * for each call through the supplied factory. GET turns query parameters into statement query
 * params and replies with the resulting load state. POST decodes and stores the body, may start
 * background processing, then replies with the store result.
 */
package world.respect.datalayer.http.server

import io.ktor.http.HttpHeaders
import io.ktor.server.application.ApplicationCall
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.header
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlin.reflect.typeOf
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import world.respect.lib.dataloadstate.DataLoadParams
import world.respect.lib.dataloadstate.ktorserver.respondDataLoadState
import world.respect.lib.xapi.model.XapiSingleItemToListSerializer
import world.respect.lib.xapi.resources.XapiStatementsResource

fun Route.XapiStatementsResourceRoute(
    statementResource: (call: ApplicationCall) -> XapiStatementsResource,
    json: Json,
    processStatementsUseCase: ((ApplicationCall) -> ProcessXapiStatementsUseCase)? = null,
) {
    get("statements") {
        // Marks responses as varying with the Authorization header, so shared caches keep separate
        // copies per credential.
        call.response.header(HttpHeaders.Vary, HttpHeaders.Authorization)
        val resource = statementResource(call)
        val params = XapiStatementsResource.GetStatementParams.fromParams(call.request.queryParameters, json)
        val dataLoadParams = DataLoadParams()

        val statementResponse = resource.get(params, dataLoadParams)
        call.respondDataLoadState(statementResponse)
    }

    post("statements") {
        call.response.header(HttpHeaders.Vary, HttpHeaders.Authorization)
        // A missing body is rejected with the same exception Ktor raises for content it cannot
        // convert.
        val statementsJson = call.receiveNullable<JsonElement>()
            ?: throw CannotTransformContentToTypeException(typeOf<JsonElement>())
        // Decoding runs before the resource is built, so a malformed body fails before anything is
        // stored.
        val statements = json.decodeFromJsonElement(
            XapiSingleItemToListSerializer, statementsJson
        )

        val resource = statementResource(call)
        val storeResult = resource.post(statements)

        // Processing starts only after post returns. It runs on the application scope, so it can
        // outlive this request, and its exceptions are printed rather than reaching the response.
        processStatementsUseCase?.invoke(call)?.also { processStatements ->
            call.application.launch {
                try {
                    processStatements(statements)
                }catch(e: Exception) {
                    //this is running async, so we will output this here.
                    println("XapiStatementsResourceRoute: Error processing statements: ${e.message}")
                }

            }
        }


        // The reply reflects storage only and is sent without waiting for the launched processing.
        call.respondDataLoadState(storeResult)
    }
}

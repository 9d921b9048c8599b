/*
 * Serves xAPI activity profile documents under the "profile" path by mapping GET, POST, PUT and
 * DELETE onto an XapiActivityProfileResource obtained per request from the supplied factory. GET
 * picks a single-document or multi-document read depending on whether a profileId query parameter
 * is present. The write and delete handlers build SingleDocumentParams from the query string,
 * answer 204 No Content on success and turn an XapiException into its HTTP status with the message
 * as body. Each handler first sets Vary: Authorization.
 */
package world.respect.datalayer.http.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import world.respect.datalayer.http.server.ext.receiveXapiDocument
import world.respect.datalayer.http.server.ext.respondXapiDocument
import world.respect.lib.dataloadstate.DataLoadParams
import world.respect.lib.dataloadstate.ktorserver.respondDataLoadState
import world.respect.lib.xapi.exceptions.XapiException
import world.respect.lib.xapi.resources.XapiActivityProfileResource

/**
 * The factory is called with the current call inside each handler, so the resource can differ from
 * one request to the next.
 */
fun Route.XapiActivityProfileResourceRoute(
    activityProfileResource: (ApplicationCall) -> XapiActivityProfileResource,
){
    get("profile") {
        //Indicates that the response varies with the Authorization request header
        call.response.header("Vary", "Authorization")

        // A present profileId selects the single-document read; without it, including with no
        // query at all, documents are listed through MultiDocParams.
        val profileId = call.request.queryParameters["profileId"]
        if(profileId != null) {
            // The request headers go along as localHeaders, and the loaded result is written by
            // respondXapiDocument.
            activityProfileResource(call).get(
                param = XapiActivityProfileResource.SingleDocumentParams.fromParameters(call.request.queryParameters),
                headers = DataLoadParams(localHeaders =  call.request.headers)
            ).also {
                call.respondXapiDocument(it)
                return@get
            }
        }else{
            activityProfileResource(call).getMultipleDocuments(
                param = XapiActivityProfileResource.MultiDocParams.fromParameters(call.request.queryParameters),
                headers = DataLoadParams(localHeaders =  call.request.headers)
            ).also {
                // respondDataLoadState writes the multi-document load state as the response.
                call.respondDataLoadState(it)
                return@get
            }
        }
    }


    post("profile") {
        //Indicates that the response varies with the Authorization request header
        call.response.header("Vary", "Authorization")
        // Building params, receiving the body and storing all happen inside the try, so an
        // XapiException from any of these reaches the catch.
        try {
            activityProfileResource(call).post(
                param = XapiActivityProfileResource.SingleDocumentParams.fromParameters(call.request.queryParameters),
                data = call.receiveXapiDocument()
            )
            call.respond(HttpStatusCode.NoContent)
        }catch (e: XapiException){
            // The status is set before responding, so an exception carrying 404 sends 404 with its
            // message; a null message sends an empty body.
            call.response.status(HttpStatusCode.fromValue(e.httpStatusCode))
            call.respond(e.message ?: "")
        }
    }


    put("profile") {
        // Indicates that the response varies with the Authorization request header
        call.response.header("Vary", "Authorization")

        try {
            // Runs the same flow as POST but calls put on the resource.
            activityProfileResource(call).put(
                param = XapiActivityProfileResource.SingleDocumentParams.fromParameters(call.request.queryParameters),
                data = call.receiveXapiDocument()
            )
            call.respond(HttpStatusCode.NoContent)
        }catch (e: XapiException){
            call.response.status(HttpStatusCode.fromValue(e.httpStatusCode))
            call.respond(e.message ?: "")
        }

    }


    delete("profile") {
        // Indicates that the response varies with the Authorization request header
        call.response.header("Vary", "Authorization")

        try {
            // DELETE reads no body; the document is identified only by query parameters.
            val singleParams = XapiActivityProfileResource.SingleDocumentParams.fromParameters(call.request.queryParameters)
            activityProfileResource(call).delete(param = singleParams)
            call.respond(HttpStatusCode.NoContent)
        }catch (e: XapiException){
            call.response.status(HttpStatusCode.fromValue(e.httpStatusCode))
            call.respond(e.message ?: "")
        }
    }

}

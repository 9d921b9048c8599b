/*
 * Bridges Ktor calls and XapiDocument: the whole request body is read as bytes and kept with the
 * request's content type, and a ready document is sent back as those bytes and type.
 */
package world.respect.datalayer.http.server.ext

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.contentType
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.xapi.model.XapiDocument

suspend fun ApplicationCall.receiveXapiDocument() = XapiDocument(receive<ByteArray>(), request.contentType())

/**
 * Any state other than DataReadyState, such as NoDataLoadedState, is answered with 404 and no
 * body.
 */
suspend fun ApplicationCall.respondXapiDocument(state: DataLoadState<XapiDocument>) =
    if (state is DataReadyState) respondBytes(state.data.content, state.data.contentType)
    else respond(HttpStatusCode.NotFound)

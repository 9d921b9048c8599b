/*
 * Turns a load state into a Ktor response: ready data is serialized as the body, anything else
 * becomes 404.
 */
package world.respect.lib.dataloadstate.ktorserver

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.dataloadstate.DataReadyState

/**
 * Inline and reified so respond sees the concrete type T when serializing.
 */
suspend inline fun <reified T : Any> ApplicationCall.respondDataLoadState(state: DataLoadState<T>) =
    if (state is DataReadyState) respond(state.data) else respond(HttpStatusCode.NotFound)

/*
 * Starts a CIO HTTP server whose module installs JSON content negotiation, creates one in-memory
 * statement store and one in-memory activity profile store, and mounts statement routes under
 * /xapi and profile routes under /xapi/activities. Each call of module makes fresh stores that all
 * later requests share, so data lasts only as long as that application.
 */
package world.respect

import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import kotlinx.serialization.json.Json
import world.respect.datalayer.http.server.XapiActivityProfileResourceRoute
import world.respect.datalayer.http.server.XapiStatementsResourceRoute
import world.respect.datalayer.memory.XapiActivityProfileResourceMemory
import world.respect.datalayer.memory.XapiStatementsResourceMemory

fun Application.module() {
    // With explicitNulls off, absent nullable fields such as a statement's id or timestamp decode
    // as null and null fields are left out of responses.
    val json = Json { ignoreUnknownKeys = true; explicitNulls = false }
    install(ContentNegotiation) { json(json) }
    val statements = XapiStatementsResourceMemory()
    val profiles = XapiActivityProfileResourceMemory()
    routing {
        route("xapi") {
            XapiStatementsResourceRoute({ statements }, json)
            route("activities") { XapiActivityProfileResourceRoute({ profiles }) }
        }
    }
}

fun main() {
    // PORT falls back to 8080 when unset; a non-numeric value makes toInt throw at startup.
    embeddedServer(CIO, port = System.getenv("PORT")?.toInt() ?: 8080, module = Application::module).start(wait = true)
}

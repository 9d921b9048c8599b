/*
 * A single-method functional interface that suspends while it takes a list of xAPI statements.
 */
package world.respect.datalayer.http.server

import world.respect.lib.xapi.model.XapiStatement

fun interface ProcessXapiStatementsUseCase {
    suspend operator fun invoke(statements: List<XapiStatement>)
}

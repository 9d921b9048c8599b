/*
 * Stores xAPI statements in an append-only list. Post fills in ids and stored times before
 * appending; get filters by id, agent, verb and activity and returns matches newest first.
 */
package world.respect.datalayer.memory

import java.time.Instant
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonPrimitive
import world.respect.lib.dataloadstate.DataLoadParams
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.dataloadstate.DataReadyState
import world.respect.lib.dataloadstate.NoDataLoadedState
import world.respect.lib.xapi.model.XapiStatement
import world.respect.lib.xapi.model.XapiStatementResult
import world.respect.lib.xapi.resources.XapiStatementsResource
import world.respect.lib.xapi.resources.XapiStatementsResource.GetStatementParams

class XapiStatementsResourceMemory : XapiStatementsResource {
    /**
     * Copy-on-write lets reads iterate a snapshot while posts append; each append copies the
     * array.
     */
    private val statements = CopyOnWriteArrayList<XapiStatement>()

    override suspend fun get(params: GetStatementParams, dataLoadParams: DataLoadParams): DataLoadState<XapiStatementResult> {
        val found = statements.filter { statement ->
            (params.statementId == null || statement.id == params.statementId) &&
                params.agent.orEmpty().all { (key, value) -> statement.actor[key] == value } &&
                (params.verb == null || statement.verb["id"] == JsonPrimitive(params.verb)) &&
                (params.activity == null || statement.`object`["id"] == JsonPrimitive(params.activity))
        }.asReversed()
        // Only an id lookup with no match yields NoDataLoadedState; other filters with no match
        // give an empty list.
        return if (params.statementId != null && found.isEmpty()) NoDataLoadedState()
        else DataReadyState(XapiStatementResult(found))
    }

    override suspend fun post(statements: List<XapiStatement>): DataLoadState<List<String>> {
        // A given id is kept and a missing one gets a random UUID; stored is set to the current
        // instant for every statement.
        val saved = statements.map { it.copy(id = it.id ?: UUID.randomUUID().toString(), stored = Instant.now().toString()) }
        this.statements.addAll(saved)
        // id is non-null here because the copy above always set it.
        return DataReadyState(saved.map { it.id!! })
    }
}

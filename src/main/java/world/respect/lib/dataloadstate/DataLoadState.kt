/*
 * Sealed result of a load: either ready with data, or no data loaded.
 */
package world.respect.lib.dataloadstate

sealed class DataLoadState<T>

class DataReadyState<T>(val data: T) : DataLoadState<T>()

class NoDataLoadedState<T> : DataLoadState<T>()

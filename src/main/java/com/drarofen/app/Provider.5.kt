package com.drarofen.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// State readers and writers for the queue screen, plus the launchers that change
// availability and move queue items.

private fun getQueueDate(state: MutableState<LocalDate>): LocalDate = state.value

private fun getQueueItems(state: MutableState<List<QueueItem>>): List<QueueItem> = state.value

private fun getQueueAvailable(state: MutableState<Boolean>): Boolean = state.value

private fun setQueueAvailable(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getQueueError(state: MutableState<String>): String = state.value

private fun getReloadCount(state: MutableIntState): Int = state.intValue

private fun getMonthDays(state: MutableState<Map<String, MonthDay>>): Map<String, MonthDay> = state.value

private fun setAvailable(scope: CoroutineScope, onProvider: (Provider) -> Unit, session: Session, state: MutableState<String>, next: Boolean) {
    scope.launch {
        try {
            val updated = withContext(Dispatchers.IO) {
                fetchFreshProvider(session, next)
            }
            // Runs back on the launching scope's context rather than IO, and only when the fetch
            // returned; a failure skips it and reports the error instead.
            onProvider(updated)
        } catch (e: Exception) {
            // Exceptions without a message still leave a readable error.
            setQueueError(state, e.message ?: "Could not change availability.")
        }
    }
}

private fun move(scope: CoroutineScope, session: Session, reload: MutableIntState, error: MutableState<String>, item: QueueItem, status: String) {
    scope.launch {
        try {
            withContext(Dispatchers.IO) {
                moveQueueItem(session, item, status)
            }
            // Bumped only after the move completes, so a failed move never changes the count and
            // shows the error instead.
            setReloadCount(reload, getReloadCount(reload) + 1)
        } catch (e: Exception) {
            setQueueError(error, e.message)
        }
    }
}

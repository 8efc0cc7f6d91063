package com.drarofen.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val DAY = DateTimeFormatter.ofPattern("EEE d MMM")

@Composable
private fun QueueScreen(session: Session, provider: Provider, onProvider: (Provider) -> Unit, onPatient: (Int) -> Unit) {
    val scope = rememberCoroutineScope()
    var date by remember { mutableStateOf(LocalDate.now()) }
    var items by remember { mutableStateOf<List<QueueItem>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableIntStateOf(0) }

    // The calendar's day summaries, reloaded whenever the selected month changes.
    var monthDays by remember { mutableStateOf<Map<String, MonthDay>>(emptyMap()) }
    // Keyed on the month, not the day, so moving between days of one month reuses the loaded
    // summaries. If the load fails, the calendar gets no summaries and no error is shown.
    LaunchedEffect(YearMonth.from(date)) {
        monthDays = try {
            withContext(Dispatchers.IO) { monthDaysFor(session, date) }
        } catch (e: Exception) {
            emptyMap()
        }
    }

    // Re-runs when the date changes or when reload is bumped, so the same day can be fetched
    // again.
    LaunchedEffect(date, reload) {
        loading = true
        error = null
        try {
            val queue = withContext(Dispatchers.IO) { queueFor(session, date) }
            items = queue.items
            // The provider returned with the queue replaces the caller's copy.
            onProvider(queue.provider)
        } catch (e: Exception) {
            // Cleared so a failed load never leaves the previous date's bookings on screen.
            items = emptyList()
            error = e.message ?: "Could not load the queue."
        }
        loading = false
    }

    Screen(title = "Today's queue") {
        ClinicHeader(provider, count = items.size) { active ->
            scope.launch {
                try {
                    val updated = withContext(Dispatchers.IO) { setProviderActive(session, active) }
                    onProvider(updated)
                } catch (e: Exception) {
                    error = e.message ?: "Could not change availability."
                }
            }
        }
        Spacer(Modifier.height(14.dp))

        if (!provider.active) {
            Card { inactiveNotice(provider) }
            Spacer(Modifier.height(12.dp))
        }

        // The month calendar; picking a day or a month moves the selected date.
        ClinicCalendar(
            month = YearMonth.from(date),
            days = monthDays,
            selected = date,
            onDate = { date = it },
            onMonth = { date = it },
        )
        Spacer(Modifier.height(12.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { date = date.minusDays(1) }) { ProviderDayLabelPrevious() }
            val title = if (date == LocalDate.now()) "Today, ${date.format(DAY)}" else date.format(DAY)
            Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            // Next is hidden only when today is selected; any other day, earlier or later, keeps
            // it.
            if (date != LocalDate.now()) {
                TextButton(onClick = { date = date.plusDays(1) }) { ProviderDayLabelNext() }
            }
            TextButton(onClick = { date = LocalDate.now() }) { ProviderDayLabelToday() }
        }

        Spacer(Modifier.height(4.dp))
        if (loading) {
            Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = amber)
            }
        } else if (items.isEmpty()) {
            // When the list is empty, the error takes the place of the "nothing booked" message.
            Text(
                error ?: "Nothing booked for ${date.format(DAY)}.",
                color = if (error != null) danger else muted,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            items.forEach { item ->
                QueueCard(item, onPatient = onPatient) {
                    scope.launch {
                        try {
                            withContext(Dispatchers.IO) { markVisitSeen(session, item.id) }
                            // The date has not changed, so bumping reload is what makes the queue
                            // fetch again.
                            reload += 1
                        } catch (e: Exception) {
                            error = e.message ?: "Could not update the booking."
                        }
                    }
                }
                Spacer(Modifier.height(10.dp))
            }
        }

        // Copied to a local so it can be smart-cast; a delegated var cannot be.
        val problem = error
        // Errors from the card or availability actions appear here only while the list is shown.
        // Otherwise the empty-list text above shows them.
        if (problem != null && items.isNotEmpty()) Notice(problem, isError = true)
    }
}

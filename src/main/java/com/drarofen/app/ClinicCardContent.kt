/*
 * Renders one clinic as a row: a text column with the name, the county joined with the available
 * doctors, and the unavailable doctors, beside a trailing control. The control reads and writes
 * the shared selection state: a practice not taking bookings gets a muted pill, the selected
 * practice an amber pill, and any other practice a Select button that stores it.
 */
package com.drarofen.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** One practice option, with the doctors available there right now and those who are not. */
@Composable
fun ColumnScope.ClinicCardContent(
    practice: Clinic,
    selection: MutableState<Clinic?>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(
                practice.name,
                color = if (practice.available) Color.Unspecified else Muted,
                style = MaterialTheme.typography.titleMedium,
            )
            // Blank parts are dropped before joining, so county "Leeds" with no available doctors
            // shows just "Leeds". If both parts are blank, the fallback message shows instead.
            Text(
                listOf(
                    practice.county,
                    practice.doctors.filter { it.available }.joinToString(", ") { it.name },
                )
                    .filter { !it.isBlank() }
                    .joinToString(" \u00b7 ")
                    .ifBlank { "No one is available right now" },
                color = if (practice.available) Muted else Muted.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodySmall,
            )
            // The " · not available" suffix is added only while the practice itself is available.
            val unavailable = practice.doctors.filter { !it.available }
            if (unavailable.isNotEmpty()) {
                Text(
                    unavailable.joinToString(", ") { it.name } +
                        (if (practice.available) " \u00b7 not available" else ""),
                    color = Muted.copy(alpha = 0.45f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        if (!practice.available) {
            Pill("Not taking bookings", Muted)
        } else {
            val selected = selection.value
            // Compares by id, so any Clinic object with the same id counts as selected.
            if (selected != null && practice.id == selected.id) {
                Pill("Selected", Amber)
            } else {
                TextButton(onClick = { selection.value = practice }) {
                    Text("Select")
                }
            }
        }
    }
}

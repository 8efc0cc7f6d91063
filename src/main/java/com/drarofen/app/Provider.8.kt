package com.drarofen.app

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun QueueStatusPill(status: String) {
    // Any status not listed, including unexpected values, shows as "New".
    val (label, color) = when (status) {
        "confirmed" -> "Confirmed" to Success
        "cancelled" -> "Cancelled" to Danger
        "seen" -> "Seen" to Muted
        else -> "New" to Amber
    }
    Pill(label, color)
}

// ---------- Redeem FREE VISITS ----------

@Composable
private fun RedeemScreen(session: Session, provider: Provider) {
    val scope = rememberCoroutineScope()
    var code by remember { mutableStateOf("") }
    var result by remember { mutableStateOf<VoucherResult?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }

    fun redeem() {
        busy = true; error = null
        scope.launch {
            try {
                result = withContext(Dispatchers.IO) { redeemVoucher(session, code) }
                // The code is cleared only on success, so after a failure the typed code stays for
                // correction.
                code = ""
            } catch (e: Exception) {
                error = e.message ?: "Could not redeem that code."
            } finally { busy = false }
        }
    }

    Screen("Free visit", null) {
        Text(
            "One free consultation a month. Enter the patient's code to mark it used; labs, drugs and procedures are billed as usual.",
            style = MaterialTheme.typography.bodySmall, color = Muted
        )
        Spacer(Modifier.height(16.dp))
        // Copy the delegated state into a local so the null check smart-casts; Kotlin cannot
        // smart-cast a delegated var.
        val r = result
        if (r != null) {
            Card { VoucherDetails(r) }
            Spacer(Modifier.height(14.dp))
            // Clearing the result brings back the entry form.
            GhostButton("Redeem another") { result = null; error = null }
        } else {
            Field(code, { code = it }, "Patient's code, ADM-XXXXXX")
            Notice(error ?: "", true)
            // Enabled only when the trimmed code has at least 9 characters and the provider is
            // active.
            PrimaryButton("Redeem", busy, code.trim().length >= 9 && provider.active) { redeem() }
            if (!provider.active) {
                Spacer(Modifier.height(8.dp)); Notice("Renew your subscription to redeem codes.", true)
            }
            Spacer(Modifier.height(16.dp))
            Text(
                "This month: ${provider.vouchersUsed} of ${provider.voucherCap} free visits used.",
                style = MaterialTheme.typography.bodySmall, color = Muted
            )
        }
    }
}

/*
 * Copies the reward's code to the clipboard as plain text when invoked, for use as a click
 * handler.
 */
package com.drarofen.app

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

class RewardCardCopyAction(private val clipboard: ClipboardManager, private val reward: Reward) : () -> Unit {
  override fun invoke() { clipboard.setText(AnnotatedString(reward.code)) }
}

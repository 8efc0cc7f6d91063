/*
 * Clears the session, then notifies the caller through the sign-out callback.
 */
package com.drarofen.app

class SignOutAction(private val session: Session, private val onSignedOut: () -> Unit) : () -> Unit {
    override fun invoke() {
        session.clear()
        onSignedOut()
    }
}

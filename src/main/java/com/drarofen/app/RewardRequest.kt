package com.drarofen.app

import kotlinx.coroutines.CoroutineScope

/** Fetches the reward for the session's token. */
class RewardRequest(private val session: Session) : suspend (CoroutineScope) -> Reward? {
    /**
     * The token is read on each invoke, so a replaced session token is used next call.
     */
    override suspend fun invoke(scope: CoroutineScope): Reward? = Api.reward(session.token)
}

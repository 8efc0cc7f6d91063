package com.drarofen.app

/** Fetches the reward for the session's token. */
class RewardRequest(private val session: Session) : suspend (kotlinx.coroutines.CoroutineScope) -> Reward? {
    /**
     * The token is read on each invoke, so a replaced session token is used next call.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Reward? = Api.reward(session.token)
}

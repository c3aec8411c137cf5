/*
 * Immutable retry progress in which each step returns a copy with a raised attempt count and a
 * fresh timestamp.
 */
package com.norbelix.reader.data.local.db

data class RetryState(
    val currentAttempt: Int = 0,
    val lastError: Throwable? = null,
    val lastAttemptTime: Long = System.currentTimeMillis()
) {
    /**
     * Checks against a newly built default RetryConfig, so retrying stops once currentAttempt
     * reaches 3.
     */
    val shouldRetry: Boolean
        get() = currentAttempt < RetryConfig().maxAttempts

    fun getNextAttempt(): RetryState {
        return copy(
            currentAttempt = currentAttempt + 1,
            lastAttemptTime = System.currentTimeMillis()
        )
    }

    /**
     * Works like getNextAttempt but also keeps the error.
     */
    fun withError(error: Throwable): RetryState {
        return copy(
            currentAttempt = currentAttempt + 1,
            lastError = error,
            lastAttemptTime = System.currentTimeMillis()
        )
    }
}

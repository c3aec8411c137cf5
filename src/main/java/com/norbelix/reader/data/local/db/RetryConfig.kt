/*
 * Computes exponential backoff delays: each attempt multiplies the delay, and the result is capped
 * at maxDelay.
 */
package com.norbelix.reader.data.local.db

import kotlin.time.Duration.Companion.seconds

data class RetryConfig(
    val maxAttempts: Int = 3,
    val initialDelay: kotlin.time.Duration = 1.seconds,
    val maxDelay: kotlin.time.Duration = 10.seconds,
    val backoffMultiplier: Double = 2.0
) {
    fun getDelayForAttempt(attempt: Int): kotlin.time.Duration {
        if (attempt <= 0) return kotlin.time.Duration.ZERO
        // With the defaults, attempt 3 gives 1s × 2² = 4s, while attempt 5 gives 16s and is capped
        // to 10s.
        val delay = initialDelay * pow(backoffMultiplier, attempt - 1)
        return minOf(delay, maxDelay)
    }

    private fun pow(base: Double, exponent: Int): Double {
        var result = 1.0
        repeat(exponent) { result *= base }
        return result
    }
}

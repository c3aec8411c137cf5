package com.norbelix.reader.ui.screens.library

import com.norbelix.reader.ui.screens.library.data.LexileBucket

private class LexileDistanceComparator(private val targetBucket: LexileBucket) : Comparator<LexileBucket> {
    /**
     * Buckets nearer targetBucket sort first; equal distances compare as 0.
     */
    override fun compare(a: LexileBucket, b: LexileBucket): Int =
        compareValues(LexileBucket.distance(a, targetBucket), LexileBucket.distance(b, targetBucket))
}

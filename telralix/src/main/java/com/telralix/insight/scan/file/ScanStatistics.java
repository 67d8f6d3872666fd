package com.telralix.insight.scan.file;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counters of one scan run, later added to the scan summary.
 */
class ScanStatistics
{
    /**
     * Atomic so that increments made from several threads are not lost.
     */
    final AtomicInteger archives = new AtomicInteger();

    final AtomicInteger directories = new AtomicInteger();

    final AtomicInteger files = new AtomicInteger();

    final AtomicInteger classFiles = new AtomicInteger();

    final AtomicInteger errors = new AtomicInteger();

    final AtomicInteger unreadableArchives = new AtomicInteger();

    final AtomicInteger symlinks = new AtomicInteger();
}

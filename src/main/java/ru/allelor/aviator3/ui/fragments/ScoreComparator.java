/*
 * Orders (name, score) pairs by their Integer score, ascending; compareValues puts a null score
 * before every number.
 */
package ru.allelor.aviator3.ui.fragments;

import java.util.Comparator;

import kotlin.Pair;

import kotlin.comparisons.ComparisonsKt;

public final class ScoreComparator implements Comparator<Pair<String, Integer>> {
    @Override
    public final int compare(Pair<String, Integer> first, Pair<String, Integer> second) {
        return ComparisonsKt.compareValues(first.getSecond(), second.getSecond());
    }
}

package ru.allelor.aviator3.ui.fragments;

import java.util.Comparator;

import kotlin.Pair;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders two pairs ascending by their Integer second element; a null score sorts before any
 * number.
 */
public final class ScoreComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues((Integer) ((Pair) first).getSecond(), (Integer) ((Pair) second).getSecond());
    }
}

/*
 * Turns a collector's stack of samples into the lines of its debug chart.
 */
package com.sky.core.player.sdk.debug.transform;

import com.sky.core.player.sdk.debug.chart.ChartData;

import java.util.List;
import java.util.Stack;

public interface DataTransformer<T> {
    List<ChartData> transform(Stack<T> samples);
}

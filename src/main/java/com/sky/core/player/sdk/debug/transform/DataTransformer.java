/*
 * Contract for turning a stack of Data samples of any one subtype into a list of T.
 */
package com.sky.core.player.sdk.debug.transform;

import com.sky.core.player.sdk.debug.stats.Data;

import java.util.List;
import java.util.Stack;

public interface DataTransformer<T> {
    List<T> transform(Stack<? extends Data> stack);
}

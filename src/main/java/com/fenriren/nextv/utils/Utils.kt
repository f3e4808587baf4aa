/*
 * Small coroutine and DiffUtil helpers: three equivalent ways to switch to the main dispatcher,
 * and a factory for item callbacks.
 */
package com.fenriren.nextv.utils

import androidx.recyclerview.widget.DiffUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.GridItem

suspend fun <T> withMainContext(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

suspend fun <T> runOnMain(block: suspend CoroutineScope.() -> T): T = withMainContext(block)

suspend fun <T> onMainThread(block: suspend CoroutineScope.() -> T): T = withMainContext(block)

/**
 * Runs the block once, straight away.
 */
suspend fun withDebounce(block: suspend () -> Unit) = block()

/**
 * Both checks default to ==, so with no arguments an item whose fields changed is treated as
 * removed and inserted. With ids compared for identity, as in focusedItemCallback, a renamed
 * channel with the same id becomes one change.
 */
fun <T : Any> itemCallback(
    areItemsTheSame: (T, T) -> Boolean = { old, new -> old == new },
    areContentsTheSame: (T, T) -> Boolean = { old, new -> old == new },
) = object : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T) = areItemsTheSame(oldItem, newItem)
    override fun areContentsTheSame(oldItem: T, newItem: T) = areContentsTheSame(oldItem, newItem)
}

/** Used while the grid has focus: contents compared in full. */
val focusedItemCallback = itemCallback<GridItem>(areItemsTheSame = { old, new -> old.id == new.id })

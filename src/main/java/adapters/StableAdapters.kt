package adapters

/**
 * A new StableAdapter, set up by the block.
 */
fun buildStableAdapter(init: StableAdapter.() -> Unit): StableAdapter = StableAdapter().apply(init)

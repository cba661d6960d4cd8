package ru.zenvotia.flashlight2.helpers

import com.squareup.otto.Bus

/**
 * Hands out the app's one event bus. Otto's bus takes posts on the main thread only.
 */
class EventBusProvider private constructor() {
    private val bus = Bus()

    fun get(): Bus = bus

    companion object {
        val instance = EventBusProvider()
    }
}

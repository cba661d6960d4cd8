/*
 * FlashHelpers posts this on the bus with the steady light's new state.
 */
package ru.zenvotia.flashlight2.events

class FlashlightStateEvent(val isEnabled: Boolean)

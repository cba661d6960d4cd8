/*
 * FlashHelpers posts this with whether the strobe runs after each toggle.
 */
package ru.zenvotia.flashlight2.events

class StrobeStateEvent(val isEnabled: Boolean)

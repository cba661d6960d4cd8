package ru.zenvotia.flashlight2.events

/**
 * Posted when the camera's torch can't be used.
 */
class FlashlightEvent

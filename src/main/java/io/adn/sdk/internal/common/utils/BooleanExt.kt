package io.adn.sdk.internal.common.utils

/** 1 for true, 0 for false. */
internal fun Boolean.toInt(): Int = if (this) 1 else 0

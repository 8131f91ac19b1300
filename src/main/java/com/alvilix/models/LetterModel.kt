/*
 * Mutable state held in a letter button's tag. Both constructor values may be null.
 */
package com.alvilix.models

// A letter button's letter, its position in the word, whether it sits in a wagon, and where it
// started, so it can spring back there.
class LetterModel(val letter: Char?, val index: Int?) {
    var isAdjust = false
    var initX = 0f
    var initY = 0f
}

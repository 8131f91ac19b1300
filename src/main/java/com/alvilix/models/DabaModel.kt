/*
 * Holds the plain state of one wagon, which changes as letters are dropped on it.
 */
package com.alvilix.models

import androidx.appcompat.widget.AppCompatButton

// A wagon: the letter it expects, its position in the train, and the letter button dropped on it.
class DabaModel(val letter: Char, val index: Int) {
    var isFixed = false
    var letterBox: AppCompatButton? = null
    var letterDropped: LetterModel? = null
}

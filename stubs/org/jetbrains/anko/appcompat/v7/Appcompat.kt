// Stand-in for Anko's appcompat-v7 alert factory (org.jetbrains.anko.appcompat.v7.Appcompat).
package org.jetbrains.anko.appcompat.v7

/** Marks that alert() builds an androidx.appcompat AlertDialog. */
object Appcompat

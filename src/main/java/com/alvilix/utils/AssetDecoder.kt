/*
 * decode reads one asset with Java serialization and casts the result to an array of byte arrays.
 * convertToBitmap decodes one such entry as an image.
 */
package com.alvilix.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.io.ObjectInputStream

// Reads the asset files, each a Java-serialized byte[][], and turns image bytes into bitmaps
object AssetDecoder {

    @Throws(IOException::class, ClassNotFoundException::class)
    fun decode(context: Context, fileName: String): Array<ByteArray> {
        // use closes the stream even when readObject or the cast throws.
        ObjectInputStream(context.assets.open(fileName)).use {
            // A stored object of any other type makes the cast throw ClassCastException, which
            // decode does not declare.
            @Suppress("UNCHECKED_CAST")
            return it.readObject() as Array<ByteArray>
        }
    }

    fun convertToBitmap(bytes: ByteArray): Bitmap {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}

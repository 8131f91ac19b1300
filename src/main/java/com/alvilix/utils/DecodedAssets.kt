/*
 * Decodes the app's sound and image assets through AssetDecoder into arrays held in the companion
 * object, and serves single entries by index. The constructor runs init, which assigns the arrays
 * one after another. The getters read the shared arrays, so they work from anywhere once a
 * DecodedAssets has been constructed. The object images are assigned last, so once they are
 * present init has run through every file.
 */
package com.alvilix.utils

import android.content.Context
import java.io.IOException

// Holds the decoded sound and image assets as byte arrays
class DecodedAssets(internal var context: Context) {

    /**
     * Decoding runs at construction, so the companion arrays are filled once any DecodedAssets has
     * been built.
     */
    init {
        // Runs on the constructing thread, so building a DecodedAssets blocks until every file has
        // been read.
        init()
    }

    // decodes every encoded asset file into its byte arrays
    fun init() {

        // Each asset is decoded in its own try, so one failing file leaves only its array
        // unassigned and the rest still load.
        try {
            // Exceptions are only printed, so the caller of init never learns which file failed;
            // only a throwing getter shows it.
            abcSounds = AssetDecoder.decode(context, "en_abc_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            happySounds = AssetDecoder.decode(context, "en_happy_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            sadSounds = AssetDecoder.decode(context, "en_sad_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            trainSounds = AssetDecoder.decode(context, "train_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            bgSounds = AssetDecoder.decode(context, "background_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            trainSounds = AssetDecoder.decode(context, "train_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            objectSounds = AssetDecoder.decode(context, "objects_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            // Assigned last; Game in the tests polls getObjectImage to know that decoding is done.
            objectImages = AssetDecoder.decode(context, "objects_images.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Companion fields outlive every instance, so the decoded arrays stay referenced until they
     * are replaced.
     */
    companion object {
        /**
         * These fields are shared by every instance; building another DecodedAssets decodes and
         * replaces them all.
         */
        private  lateinit var abcSounds: Array<ByteArray>  // English Alphabets Sound ByteArray
        /**
         * Game.name in the tests reads indices 0 to 5 of the happy and sad arrays.
         */
        private  lateinit var happySounds: Array<ByteArray>
        private  lateinit var sadSounds: Array<ByteArray>
        private  lateinit var trainSounds: Array<ByteArray> // Train Background ByteArray
        private  lateinit var bgSounds: Array<ByteArray> // Background Music ByteArray
        private  lateinit var objectSounds: Array<ByteArray> // Object Name Sounds ByteArray
        /**
         * Raw image bytes; AssetDecoder.convertToBitmap can turn an entry into a Bitmap.
         */
        private  lateinit var objectImages: Array<ByteArray>

        /**
         * Throws if abcSounds was never assigned (no DecodedAssets built yet, or its decode failed),
         * or if index is outside the decoded array.
         */
        fun getABCSound(index:Int):ByteArray{
            // Returns the shared inner array itself, so a caller that writes into it changes what
            // later callers get.
            return abcSounds[index]
        }

        fun getHappySound(index:Int):ByteArray{
            return happySounds[index]
        }

        fun getSadSound(index:Int):ByteArray{
            return sadSounds[index]
        }

        fun getTrainSound(index:Int):ByteArray{
            return trainSounds[index]
        }

        fun getBGSound(index:Int):ByteArray{
            return bgSounds[index]
        }

        fun getObjectSound(index:Int):ByteArray{
            return objectSounds[index]
        }

        /**
         * Same rule as the other getters: an unassigned array or an out-of-range index throws.
         */
        fun getObjectImage(index: Int): ByteArray {
            return objectImages[index]
        }
    }
}

/*
 * Builds a settings panel as a dialog fragment. build() creates a SettingsManager, inflates the
 * layout and wires each control, so that a tap stores the new value in the manager and publishes a
 * matching event on RxBus. onShow() then sizes the window and marks controls as selected from the
 * stored values. build() must run before onShow(), because onShow() dereferences mSettingsManager
 * with !!. The font menu is created in build(); picking an item updates the button text, saves the
 * font file and name through changeFont() and publishes a FontEvent.
 */
package com.alvilix.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.avast.android.dialogs.core.BaseDialogFragment
import com.avast.android.dialogs.fragment.SimpleDialogFragment
import com.blankj.utilcode.util.ScreenUtils
import com.alvilix.androidenwt.R
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent
import com.alvilix.utils.PowerMenuUtils
import com.alvilix.utils.SettingsManager
import com.alvilix.utils.VolumeControl
import com.rey.material.widget.Slider
import com.savvyapps.togglebuttonlayout.ToggleButtonLayout
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

class SettingsDialog : SimpleDialogFragment() {
    /**
     * Assigned in initializeFontMenu() before the language button gets its listener, so the !! in
     * that listener finds it set.
     */
    var fontMenu: PowerMenu? = null


    /**
     * Created in build() and read or written by onShow() and by every control handler.
     */
    var mSettingsManager: SettingsManager? = null

    override fun onShow(dialog: DialogInterface?) {
        super.onShow(dialog)

        // Copying the current attributes keeps the other window settings; only gravity, width and
        // height change, and both dimensions take the screen height.
        val params = WindowManager.LayoutParams().apply {
            copyFrom(this@SettingsDialog.dialog?.window?.attributes)
            gravity = Gravity.END
            width = ScreenUtils.getScreenHeight()
            height = ScreenUtils.getScreenHeight()
        }

        // A transparent window background leaves only the inflated layout visible.
        this@SettingsDialog.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this@SettingsDialog.dialog?.window?.attributes = params

        // Values 0 to 3 select one of the four music buttons; any other value selects none.
        when(mSettingsManager?.bgSound) {
            0 -> (dialog as Dialog).findViewById<AppCompatImageButton>(R.id.music_off).isSelected = true
            1 -> (dialog as Dialog).findViewById<AppCompatImageButton>(R.id.music_1).isSelected = true
            2 -> (dialog as Dialog).findViewById<AppCompatImageButton>(R.id.music_2).isSelected = true
            3 -> (dialog as Dialog).findViewById<AppCompatImageButton>(R.id.music_3).isSelected = true
        }

        // The boolean flags only ever set the selected state; a false value leaves the button as
        // the layout defines it.
        if(mSettingsManager!!.trainSound){
            (dialog as Dialog).findViewById<AppCompatImageButton>(R.id.train_sound).isSelected = true
        }

        if(mSettingsManager!!.imageHint){
            (dialog as Dialog).findViewById<AppCompatImageButton>(R.id.image_visible).isSelected = true
        }

        if(mSettingsManager!!.soundHint){
            (dialog as Dialog).findViewById<AppCompatImageButton>(R.id.image_sound).isSelected = true
        }

        // Style 1 toggles the caps option and 2 the small option; other values leave the toggle
        // group unchanged.
        when(mSettingsManager?.textStyle){
            1 -> (dialog as Dialog).findViewById<ToggleButtonLayout>(R.id.text_wt_button).setToggled(R.id.wt_text_caps, true)
            2 -> (dialog as Dialog).findViewById<ToggleButtonLayout>(R.id.text_wt_button).setToggled(R.id.wt_text_small, true)
        }

        (dialog as Dialog).findViewById<ToggleButtonLayout>(R.id.text_wt_button).setSelectedColor(ContextCompat.getColor(requireContext(), com.galvivia.captchadialog.R.color.secondary_color))

        // Shows the name that changeFont() last stored.
        dialog.findViewById<AppCompatButton>(R.id.language_button).text = mSettingsManager?.fontName
    }

    /**
     * Does nothing when sound already equals the stored bgSound, so tapping the current button
     * neither publishes nor changes the selection. Otherwise it stores the value, publishes a
     * SoundEvent, selects the given view and clears the other three. A null sound throws at the
     * !!.
     */
    fun setSoundButtonSelected(sound:Int?, selected: View?, notSelected1: View?,
                                       notSelected2: View?, notSelected3: View?){
        if(mSettingsManager!!.bgSound != sound){

            mSettingsManager!!.bgSound = sound!!
            RxBus.publish(RxEvent.SoundEvent(sound))

            selected?.isSelected = true
            notSelected1?.isSelected = false
            notSelected2?.isSelected = false
            notSelected3?.isSelected = false
        }
    }

    /**
     * Each handler below writes to mSettingsManager first and then publishes, so by the time an
     * event goes out, the stored value already matches it.
     */
    override fun build(builder: BaseDialogFragment.Builder): BaseDialogFragment.Builder {
        mSettingsManager = SettingsManager(requireContext())

        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.setting, null)

        // Must come before the language button listener, which calls fontMenu with !!.
        initializeFontMenu(view)

        // Each music button passes its own value and the three other buttons. For example, tapping
        // music_2 while bgSound is 0 stores 2, selects music_2 and clears music_off, music_1 and
        // music_3.
        view.findViewById<View>(R.id.music_off).setOnClickListener {
            setSoundButtonSelected(
                0,
                it,
                view.findViewById(R.id.music_1),
                view.findViewById(R.id.music_2),
                view.findViewById(R.id.music_3)
            )
        }

        view.findViewById<View>(R.id.music_1).setOnClickListener {
            setSoundButtonSelected(
                1,
                it,
                view.findViewById(R.id.music_off),
                view.findViewById(R.id.music_2),
                view.findViewById(R.id.music_3)
            )
        }

        view.findViewById<View>(R.id.music_2).setOnClickListener {
            setSoundButtonSelected(
                2,
                it,
                view.findViewById(R.id.music_off),
                view.findViewById(R.id.music_1),
                view.findViewById(R.id.music_3)
            )
        }

        view.findViewById<View>(R.id.music_3).setOnClickListener {
            setSoundButtonSelected(
                3,
                it,
                view.findViewById(R.id.music_off),
                view.findViewById(R.id.music_1),
                view.findViewById(R.id.music_2)
            )
        }

        // This handler and the two below flip a stored boolean, mirror it in the view's selected
        // state and publish the new value.
        view.findViewById<View>(R.id.train_sound).setOnClickListener {
            if(mSettingsManager!!.trainSound) {
                mSettingsManager?.trainSound = false
                it.isSelected = false
                RxBus.publish(RxEvent.TrainSoundEvent(false))
            } else {
                mSettingsManager?.trainSound = true
                it.isSelected = true
                RxBus.publish(RxEvent.TrainSoundEvent(true))
            }
        }

        view.findViewById<View>(R.id.image_sound).setOnClickListener {
            if(mSettingsManager!!.soundHint) {
                mSettingsManager?.soundHint = false
                it.isSelected = false
                RxBus.publish(RxEvent.SoundHintEvent(false))
            } else {
                mSettingsManager?.soundHint = true
                it.isSelected = true
                RxBus.publish(RxEvent.SoundHintEvent(true))
            }
        }

        view.findViewById<View>(R.id.image_visible).setOnClickListener {
            if(mSettingsManager!!.imageHint) {
                mSettingsManager?.imageHint = false
                it.isSelected = false
                RxBus.publish(RxEvent.ImageHintEvent(false))
            } else {
                mSettingsManager?.imageHint = true
                it.isSelected = true
                RxBus.publish(RxEvent.ImageHintEvent(true))
            }
        }

        // Toggles the menu, placing it with a vertical offset of minus half the button's height,
        // for example -40 for an 80-pixel button.
        view.findViewById<View>(R.id.language_button).setOnClickListener {
            if(fontMenu!!.isShowing){
                fontMenu?.dismiss()
            } else {
                fontMenu?.showAtCenter(it, 0, -it.height/2)
            }
        }

        view.findViewById<Slider>(R.id.volume_slider).apply {
            // The top of the range is half of the alarm stream's maximum, using integer division,
            // so 15 gives 7.
            setValueRange(0, VolumeControl.getInstance(this@SettingsDialog.context).getMaxLevel(AudioManager.STREAM_ALARM)/2, false)
            // Throws if soundLevel is null.
            setValue(mSettingsManager?.soundLevel!!.toFloat(), false)

            // Each position change publishes a VolumeEvent with the new value; this listener does
            // not write soundLevel.
            setOnPositionChangeListener { view, fromUser, oldPos, newPos, oldValue, newValue ->
                RxBus.publish(RxEvent.VolumeEvent(newValue))
            }
        }

        // The style is chosen by the toggled view's id alone; isOn is not read.
        view.findViewById<ToggleButtonLayout>(R.id.text_wt_button).setOnToggledListener { toggleableView, isOn ->
            when (toggleableView.id) {
                R.id.wt_text_caps -> {
                    mSettingsManager?.textStyle = 1
                    RxBus.publish(RxEvent.WTTextChangeEvent(1))
                }
                R.id.wt_text_small -> {
                    mSettingsManager?.textStyle = 2
                    RxBus.publish(RxEvent.WTTextChangeEvent(2))
                }
            }
        }

        builder.setView(view)

        return builder
    }


    /**
     * The click listener captures the inflated view so it can relabel the language button after a
     * pick.
     */
    private fun initializeFontMenu(view: View) {
        fontMenu = PowerMenuUtils.getFontMenu(
                requireContext(),
                this,
                OnMenuItemClickListener<PowerMenuItem> { position, item ->
                    fontMenu?.selectedPosition = position
                    view.findViewById<AppCompatButton>(R.id.language_button).text = item.title
                    fontMenu?.dismiss()
                    // Stores the font file and name at the same index before the FontEvent goes
                    // out.
                    changeFont(position)
                    RxBus.publish(RxEvent.FontEvent(item.title.toString()))
                })
    }

    /**
     * The same position indexes both font_files and font_names, so the two arrays must list fonts
     * in the same order. A position past either array's end throws.
     */
    fun changeFont(position: Int) {
        mSettingsManager?.let {
            it.font = resources.getStringArray(R.array.font_files)[position]
        }
        mSettingsManager?.let {
            it.fontName = resources.getStringArray(R.array.font_names)[position]
        }
    }

    override fun getTheme(): Int {
        return R.style.SettingsTheme
    }

    companion object {
        /**
         * Each call shows a new instance under TAG.
         */
        fun show(activity: FragmentActivity) {
            val settingsDialog = SettingsDialog()
            settingsDialog.show(activity.supportFragmentManager, TAG)
        }

        var TAG: String = "SettingsDialog"
    }
}

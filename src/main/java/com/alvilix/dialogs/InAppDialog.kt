/*
 * Builds a modal shop dialog where the player either starts a purchase behind a captcha or spends
 * coins to unlock levels 4 and 5. The build method creates the settings, level and coin managers,
 * inflates the layout, marks levels that are already unlocked, and wires each button. Coin
 * balances and unlock flags are read and written through the managers. Each successful unlock
 * publishes a LevelUnlockedEvent on RxBus. The purchase path publishes StartInAppEvent(true) only
 * after the captcha reports a match.
 */
package com.alvilix.dialogs

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity
import com.avast.android.dialogs.core.BaseDialogFragment
import com.avast.android.dialogs.fragment.SimpleDialogFragment
import com.galvivia.captchadialog.CaptchaDialog
import com.alvilix.androidenwt.R
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent
import com.alvilix.utils.CoinsManager
import com.alvilix.utils.LevelManager
import com.alvilix.utils.SettingsManager

class InAppDialog : SimpleDialogFragment() {

    /**
     * These are assigned only inside build, so reading them before the dialog is built throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSettingsManager: SettingsManager
    lateinit var mLevelManager: LevelManager
    lateinit var mCoinsManager: CoinsManager


    companion object {
        var TAG = "VideoAdDialog"

        /**
         * Each call creates a fresh dialog and shows it under TAG in the activity's support
         * fragment manager.
         */
        fun show(activity: FragmentActivity) {
            val newFragment = InAppDialog()
            newFragment.show(
                activity.supportFragmentManager,
                TAG
            )
        }
    }

    override fun getTheme(): Int {
        return R.style.SettingsTheme
    }

    override fun build(builder: BaseDialogFragment.Builder): BaseDialogFragment.Builder {

        mSettingsManager = SettingsManager(requireContext())
        mLevelManager = LevelManager(requireContext())
        mCoinsManager = CoinsManager(requireContext())
        val v = LayoutInflater.from(requireActivity().applicationContext)
            .inflate(R.layout.inapp_dialog, null)

        // The captcha dialog is shown and this dialog is dismissed at once, so the captcha result
        // arrives only through cdi, whose callback touches RxBus and nothing in this fragment.
        v.findViewById<View>(R.id.buy_button).setOnClickListener {
            val cdi = object: CaptchaDialog.CaptchaDialogInterface {
                override fun captchaMatched(isMatched: Boolean) {
                    if (isMatched) {
                        RxBus.publish(RxEvent.StartInAppEvent(true))
                    }
                }
            }
            val dialog = CaptchaDialog(requireContext(), cdi)
            dialog.show()
            dismiss()
        }

        v.findViewById<View>(com.galvivia.captchadialog.R.id.cancel_button).setOnClickListener {
            dismiss()
        }

        // A level unlocked before shows as unlocked, so it cannot be bought a second time.
        if (mLevelManager.level4) v.findViewById<AppCompatButton>(R.id.level4_unlock_button).apply { isEnabled = false; text = getString(R.string.unlocked) }
        if (mLevelManager.level5) v.findViewById<AppCompatButton>(R.id.level5_unlock_button).apply { isEnabled = false; text = getString(R.string.unlocked) }

        v.findViewById<View>(R.id.level4_unlock_button).setOnClickListener {

            // Example: with 6000 coins the check passes, the balance drops to 1000, the button is
            // disabled, and coin_info is rewritten from the new balance; with 4000 coins only the
            // low-coin warning appears and nothing is spent.
            if( mCoinsManager.coins >= 5000) {
                mCoinsManager.coins -= 5000
                mLevelManager.setLevel4(true)
                Toast.makeText(requireActivity(),
                    String.format(getString(R.string.successful_unlock),getString(R.string.level4)),
                    Toast.LENGTH_LONG).show()
                val unlockButton: AppCompatButton = it as AppCompatButton
                unlockButton.isEnabled = false
                unlockButton.text = getString(R.string.unlocked)

                // coin_info is refreshed only after a purchase, and build never sets it, so its
                // first text comes from the layout.
                val coinInfoText : TextView = v.findViewById(R.id.coin_info)
                coinInfoText.text = String.format(getString(R.string.collected_coins),mCoinsManager.coins)

                RxBus.publish(RxEvent.LevelUnlockedEvent(4))
            } else {
                Toast.makeText(requireActivity(),
                    String.format(getString(R.string.low_coin_warning), getString(R.string.level4)),
                    Toast.LENGTH_LONG).show()
            }
        }

        v.findViewById<View>(R.id.level5_unlock_button).setOnClickListener {

            // The coin check runs before the level 4 check. With 7000 coins the low-coin warning
            // shows whether or not level 4 is unlocked. With 8000 coins but level 4 locked,
            // level_warning shows and no coins are spent.
            if( mCoinsManager.coins >= 7500) {
                if(mLevelManager.level4) {
                    mCoinsManager.coins -= 7500
                    mLevelManager.setLevel5(true)
                    Toast.makeText(
                        requireActivity(),
                        String.format(
                            getString(R.string.successful_unlock),
                            getString(R.string.level5)
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                    val unlockButton: AppCompatButton = it as AppCompatButton
                    unlockButton.isEnabled = false
                    unlockButton.text = getString(R.string.unlocked)

                    val coinInfoText: TextView = v.findViewById(R.id.coin_info)
                    coinInfoText.text =
                        String.format(getString(R.string.collected_coins), mCoinsManager.coins)

                    RxBus.publish(RxEvent.LevelUnlockedEvent(5))
                } else {
                    Toast.makeText(
                        requireActivity(),
                        getString(R.string.level_warning),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                Toast.makeText(
                    requireActivity(),
                    String.format(getString(R.string.low_coin_warning),getString(R.string.level5)),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Back presses and outside touches do not close the dialog, so only the buy and cancel
        // buttons dismiss it.
        setCancelable(false)
        builder.setView(v)
        return builder
    }


}

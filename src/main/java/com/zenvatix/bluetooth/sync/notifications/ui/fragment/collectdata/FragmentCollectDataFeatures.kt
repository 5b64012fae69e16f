/*
 * Shows a summary built from the age, gender and gender flag stored in CollectDataActivity, behind
 * a brief loading overlay. Option tiles request an ad through AdPolicy, and feature tiles open
 * features by index. Continue and skip both end the flow through the activity, and back presses
 * are ignored while the view exists.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.fragment.collectdata

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zenvatix.bluetooth.sync.notifications.R
import com.zenvatix.bluetooth.sync.notifications.ui.activity.CollectDataActivity
import com.zenvatix.bluetooth.sync.notifications.utils.click
import com.zenvatix.bluetooth.sync.notifications.utils.hide
import com.zenvatix.bluetooth.sync.notifications.utils.openFeature
import com.zenvatix.bluetooth.sync.notifications.utils.show
import databinding.FeaturesBinding
import billing.AdPolicy
import analytics.AnalyticsLogger

class FragmentCollectDataFeatures : Fragment() {

    private lateinit var binding: FeaturesBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FeaturesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsLogger.logEvent("s_watch_age_and_gender_features_open")

        /**
         * Show the best settings based on gender and age, or age only.
         */
        showBestSettings()

        /**
         * Set up the buttons click listeners.
         */
        setupButtons()

        /**
         * Back presses are ignored while this screen is shown.
         */
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            FeaturesBackCallback()
        )
    }

    /**
     * Continue and skip both call finishAndShowAd, so they behave identically. Unlike the previous
     * screen, neither of them logs an event.
     */
    private fun setupButtons() {
        binding.btnContinue.click {
            (requireActivity() as CollectDataActivity).finishAndShowAd()
        }

        binding.btnSkip.click {
            (requireActivity() as CollectDataActivity).finishAndShowAd()
        }

        // Each of the four option tiles only requests an ad. None of them records which option was
        // picked.
        binding.firstOption.setOnClickListener {
            AdPolicy.showAd(requireContext())
        }

        binding.secondOption.setOnClickListener {
            AdPolicy.showAd(requireContext())
        }

        binding.thirdOption.setOnClickListener {
            AdPolicy.showAd(requireContext())
        }

        binding.fourthOption.setOnClickListener {
            AdPolicy.showAd(requireContext())
        }

        // Features are chosen by index, and only 0, 5 and 6 are wired up on this screen.
        binding.featureZero.setOnClickListener {
            openFeature(requireContext(), 0)
        }

        binding.featureFive.setOnClickListener {
            openFeature(requireContext(), 5)
        }

        binding.featureSix.setOnClickListener {
            openFeature(requireContext(), 6)
        }
    }

    private fun showBestSettings() {
        binding.flLoading.show()
        // The overlay hides after 1500 ms through a runnable posted on the overlay view,
        // regardless of when the text below is ready.
        binding.flLoading.postDelayed({ hideLoading(binding) }, 1500)

        // Any gender other than "m" gets the female string, including an unexpected or missing
        // value.
        val genderStr = getString(
            if ((requireActivity() as CollectDataActivity).getGender() == "m") R.string.male
            else R.string.female
        )

        // The age is passed as text. For example, age 30 with gender "m" fills best_settings_app
        // with "30" and the male string.
        binding.bestSettings.text = getString(R.string.best_settings_app,
            (requireActivity() as CollectDataActivity).getAge().toString(),
            genderStr
        )

        // If no gender was chosen, the text set above is replaced by the age-only format, filled
        // with "30" alone in the same example.
        if (!(requireActivity() as CollectDataActivity).isGenderSet()) {
            binding.bestSettings.text = getString(R.string.best_settings_app_no_gender,
                (requireActivity() as CollectDataActivity).getAge().toString()
            )
        }
    }

    /**
     * Runs from the delayed runnable. Any throwable from hiding the overlay is caught and dropped.
     */
    private fun hideLoading(binding: FeaturesBinding) {
        try {
            binding.flLoading.hide()
        } catch (e: Throwable) { }
    }
}

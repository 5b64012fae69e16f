/*
 * Collects the user's age and gender and hands each choice to the host CollectDataActivity, which
 * the code reaches by casting the activity. Each input stores a value and its matching "set" flag
 * in the activity. Continue moves to the features screen, and skip ends the flow through the
 * activity. The profile is saved whenever the view is destroyed, and back presses are ignored
 * while the view exists.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.fragment.collectdata

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.fragment.app.Fragment
import com.zenvatix.bluetooth.sync.notifications.App
import com.zenvatix.bluetooth.sync.notifications.R
import com.zenvatix.bluetooth.sync.notifications.ui.activity.CollectDataActivity
import com.zenvatix.bluetooth.sync.notifications.utils.click
import databinding.ChooseBinding
import analytics.AnalyticsLogger
import androidx.navigation.fragment.NavHostFragment

class FragmentCollectDataChoose : Fragment() {

    private lateinit var binding: ChooseBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ChooseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupAgePicker()
        setupButtons()
        // The application-wide step value is written as 2 every time this view is created.
        App.currentStep = 2

        /**
         * Back presses are ignored while this screen is shown.
         */
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner, ChooseBackCallback()
        )
    }

    /**
     * The profile is saved before the view is torn down, whatever caused the teardown. The cast
     * throws if the host is not CollectDataActivity.
     */
    override fun onDestroyView() {
        (requireActivity() as CollectDataActivity).saveProfileIfSet()
        super.onDestroyView()
    }

    private fun setupButtons() {
        binding.btnContinue.click {
            AnalyticsLogger.logEvent("s_watch_age_and_gender_next_clk")
            // The features screen reads age and gender back from the same activity, so the values
            // set here carry over.
            NavHostFragment.findNavController(this).navigate(CollectDataDirections.toFeatures())
        }

        binding.btnSkip.click {
            AnalyticsLogger.logEvent("s_watch_age_and_gender_skip_clk")
            (requireActivity() as CollectDataActivity).finishAndShowAd()
        }

        // A female click highlights the female icon and label, dims and deselects the male ones,
        // and records "f" with its set flag. The male listener mirrors this, so after any click
        // exactly one option looks selected.
        binding.femaleOption.setOnClickListener {
            binding.femaleIcon.isSelected = true
            binding.femaleLabel.setTextColor(
                requireContext().resources.getColor(R.color._3f5dfb)
            )

            // Tints are applied only from API 21 up. Below that, only the selected state and the
            // label colors change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                binding.femaleIcon.drawable.setTint(
                    requireContext().resources.getColor(R.color._3f5dfb)
                )
                binding.maleIcon.drawable.setTint(
                    requireContext().resources.getColor(R.color.black_50)
                )
            }

            binding.maleIcon.isSelected = false
            binding.maleLabel.setTextColor(
                requireContext().resources.getColor(R.color.black)
            )

            (requireActivity() as CollectDataActivity).setGender("f")
            (requireActivity() as CollectDataActivity).setGenderSet(true)
        }

        binding.maleOption.setOnClickListener {
            binding.maleIcon.isSelected = true
            binding.maleLabel.setTextColor(
                requireContext().resources.getColor(R.color._3f5dfb)
            )

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                binding.maleIcon.drawable.setTint(
                    requireContext().resources.getColor(R.color._3f5dfb)
                )
                binding.femaleIcon.drawable.setTint(
                    requireContext().resources.getColor(R.color.black_50)
                )
            }

            binding.femaleIcon.isSelected = false
            binding.femaleLabel.setTextColor(
                requireContext().resources.getColor(R.color.black)
            )

            (requireActivity() as CollectDataActivity).setGender("m")
            (requireActivity() as CollectDataActivity).setGenderSet(true)
        }
    }

    private fun setupAgePicker() {
        val picker: NumberPicker = binding.agePicker

        // The range is 3 to 99, with 65 shown first. setAge is called only from the change
        // listener, so nothing is recorded here if the picker is never moved.
        picker.minValue = 3
        picker.maxValue = 99
        picker.value = 65

        // Each change reports the new value. For example, scrolling from 65 to 66 calls setAge(66)
        // and marks the age as set.
        picker.setOnValueChangedListener { picker, oldValue, newValue ->
            (requireActivity() as CollectDataActivity).setAge(newValue)
            (requireActivity() as CollectDataActivity).setAgeSet(true)
        }
    }
}

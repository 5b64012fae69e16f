/*
 * Shows a feedback screen with five tappable option rows, a text field and an OK button. Tapping
 * an option flips that row's selected state and swaps its check icon. OK passes the typed feedback
 * text to the hosting activity's email helper and then finishes that activity. The binding is
 * created in onCreateView, and listeners are attached in onViewCreated once the view exists.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.fragment.rate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.zenvatix.bluetooth.sync.notifications.R
import com.zenvatix.bluetooth.sync.notifications.ui.activity.RateActivity
import com.zenvatix.bluetooth.sync.notifications.utils.click
import com.zenvatix.bluetooth.sync.notifications.utils.sendFeedbackEmail
import databinding.RateMailBinding

class RateMailFragment : Fragment() {

    private lateinit var binding: RateMailBinding


    /**
     * Each option row gets its own handler; all five delegate to the same toggle.
     */
    private fun setupClickListeners() {
        binding.tvOption1.setOnClickListener(::onOption1Clicked)
        binding.tvOption2.setOnClickListener(::onOption2Clicked)
        binding.tvOption3.setOnClickListener(::onOption3Clicked)
        binding.tvOption4.setOnClickListener(::onOption4Clicked)
        binding.tvOption5.setOnClickListener(::onOption5Clicked)

        // Handle feedback submission
        binding.btnOk.click {
            submitAndFinish()
        }
    }

    private fun onOption1Clicked(v: View) {
        toggleCheckIcon(v as AppCompatTextView)
    }

    private fun onOption2Clicked(v: View) {
        toggleCheckIcon(v as AppCompatTextView)
    }

    private fun onOption3Clicked(v: View) {
        toggleCheckIcon(v as AppCompatTextView)
    }

    private fun onOption4Clicked(v: View) {
        toggleCheckIcon(v as AppCompatTextView)
    }

    private fun onOption5Clicked(v: View) {
        toggleCheckIcon(v as AppCompatTextView)
    }

    /**
     * Throws the same exception Kotlin raises for an unset lateinit property, so use before
     * onCreateView fails loudly.
     */
    private fun ensureBindingInitialized() {
        if (!this::binding.isInitialized) {
            throw UninitializedPropertyAccessException("lateinit property binding has not been initialized")
        }
    }

    /**
     * The icon is chosen from the state before flipping: an unselected row gets the active icon
     * and becomes selected, while a selected row gets the base icon and becomes unselected. The
     * icon goes only in the start slot.
     */
    private fun toggleCheckIcon(checkableIcon: AppCompatTextView) {
        val fragmentResources = this.resources
        checkableIcon.run {
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (isSelected) fragmentResources.getDrawable(R.drawable.ic_rate_check_base) else fragmentResources.getDrawable(
                    R.drawable.ic_rate_check_active
                ), null, null, null
            )
            isSelected = !isSelected
        }
    }

    /**
     * Casting to RateActivity throws if the fragment is hosted by any other activity. Finishing
     * comes after the email call.
     */
    private fun submitAndFinish() {
        (requireActivity() as RateActivity).sendFeedbackEmail(binding.edtFeedback.text.toString())
        requireActivity().finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container.
        binding = RateMailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
        ensureBindingInitialized()
    }
}

/*
 * Inflates the blocked-domain screen from its view binding, wires the back button through the base
 * fragment's initBackAction, and turns the support button into an e-mail to support.
 */
package com.melmeza.video_10_21.Fragments.Authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmeza.video_10_21.Utils.Utils;
import com.melmeza.video_10_21.databinding.FragmentBlacklistedDomainBinding;

/**
 * The work e-mail's domain may not use the app: the user can go back or write to support.
 */
public class DomainBlacklistedFragment extends RegistrationBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentBlacklistedDomainBinding binding = FragmentBlacklistedDomainBinding.inflate(inflater, container, false);
        initBackAction(binding.backButton);
        binding.contactSupportButton.setOnClickListener(v -> {
            String[] emails = new String[]{"support@app.example"};
            // The intent comes from Utils.generateEmailIntent, given the support recipients, a
            // fixed subject and the body that Utils.createSupportEmail builds; startActivity hands
            // it to the system.
            startActivity(Utils.generateEmailIntent(emails, "Request Support on 10-21 Video Android", Utils.createSupportEmail()));
        });
        return binding.getRoot();
    }
}

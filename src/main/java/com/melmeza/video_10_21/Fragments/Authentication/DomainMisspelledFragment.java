/*
 * Shows the domain part of the stored registration email on the misspelled-domain screen, with a
 * back button that returns to the previous screen.
 */
package com.melmeza.video_10_21.Fragments.Authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmeza.video_10_21.Models.Authentication.RegistrationManager;
import com.melmeza.video_10_21.R;

public class DomainMisspelledFragment extends RegistrationBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_misspelled_domain, container, false);
        String email = RegistrationManager.getInstance().getEmail();
        int pos = email.indexOf('@');
        if (pos == -1) pos = 0;
        String domain = email.substring(pos);
        TextView domainText = root.findViewById(R.id.domain_text);
        domainText.setText(domain);

        initBackAction(root.findViewById(R.id.back_button));

        return root;
    }
}

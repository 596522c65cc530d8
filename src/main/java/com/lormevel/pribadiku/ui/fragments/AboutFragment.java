/*
 * Shows the about screen: an icon and title that depend on whether the pro build is active, a
 * version label, and buttons that open the tutorial, the upgrade flow or the developer's store
 * listing. onCreateView inflates about_views and initViews binds it. All three buttons share this
 * fragment's onClick, which routes by view id.
 */
package com.lormevel.pribadiku.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.ui.activity.TutorialsActivity;

public class AboutFragment extends Fragment implements View.OnClickListener {
    private void initViews(View viewRoot) {
        TextView tvTitle = viewRoot.findViewById(R.id.tv_title_about);
        TextView tvVersion = viewRoot.findViewById(R.id.tv_version_about);

        viewRoot.findViewById(R.id.btn_tutorials).setOnClickListener(this);
        ImageView imageView = viewRoot.findViewById(R.id.iv_about);

        viewRoot.findViewById(R.id.btn_see_my_apps).setOnClickListener(this);
        Button btnUpgradePro = viewRoot.findViewById(R.id.btn_upgrade_pro);
        btnUpgradePro.setOnClickListener(this);

        // Both branches set the same title; only the icon differs, and the upgrade button is
        // hidden in the pro build.
        if (Helper.isProVersion()) {
            imageView.setImageResource(R.mipmap.icon_pro);
            tvTitle.setText(R.string.app_name);
            btnUpgradePro.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(R.mipmap.icon_free);
            tvTitle.setText(R.string.app_name);
        }

        tvVersion.setText("Versi 1.2.32");

        // Runs inside onCreateView, so getActivity() is attached here. The check mark is drawn
        // left of the version text only when verifyInstallerId passes; otherwise any drawables are
        // cleared.
        if (Utils.verifyInstallerId(getActivity())) {
            tvVersion.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_checklist, 0, 0, 0);
        } else {
            tvVersion.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // There is no default branch; clicks from other views are ignored.
        switch (v.getId()) {
            case R.id.btn_tutorials:
                startActivity(new Intent(getContext(), TutorialsActivity.class));
                break;
            case R.id.btn_upgrade_pro:
                Helper.startActivityPro(getContext());
                break;
            case R.id.btn_see_my_apps:
                // If the browser address also has no handler, the second startActivity throws and
                // that exception is not caught.
                try {
                    // Try Google play
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=" + "Example Developer")));
                } catch (ActivityNotFoundException anfe) {
                    //If not successful then go on Browser
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + "Example Developer")));
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewGroup;
        viewGroup = inflater.inflate(R.layout.about_views, container, false);
        initViews(viewGroup);
        return viewGroup;
    }
}

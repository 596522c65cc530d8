/*
 * Shows the about screen. It inflates the layout and fills in the app name, a fixed version label,
 * and a pro or free icon chosen by Helper.isProVersion(). Its three buttons share one click
 * handler, which either starts an activity or closes the screen through the host activity's back
 * handling.
 */
package com.lormevel.pribadiku.fragments.mainview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.ui.TutorialsActivity;

public class AboutFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.about_views, container, false);
        initViews(root);
        return root;
    }

    private void initViews(@NonNull View view) {
        TextView textTitle = view.findViewById(R.id.text_title_about);
        TextView textVersion = view.findViewById(R.id.text_version_about);
        view.findViewById(R.id.btn_tutorials).setOnClickListener(this);
        view.findViewById(R.id.btn_ok_about).setOnClickListener(this);
        ImageView iconProApps = view.findViewById(R.id.imageview_about);
        view.findViewById(R.id.btn_see_my_apps).setOnClickListener(this);

        iconProApps.setImageResource(Helper.isProVersion() ? R.mipmap.icon_pro:R.mipmap.icon_free);
        textTitle.setText(R.string.app_name);
        textVersion.setText("Versi 1.2.18");
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        Intent intent;

        // Each case either sets intent and breaks to the shared startActivity after the switch, or
        // handles the click itself and returns; clicks from any other view return without doing
        // anything.
        switch (vId) {
            case R.id.btn_tutorials:
                intent = new Intent(getContext(), TutorialsActivity.class);
                break;

            case R.id.btn_ok_about:
                // OK closes the about screen, the way the other screens close themselves.
                getActivity().onBackPressed();
                return;

            case R.id.btn_see_my_apps:
                try {
                    // The store-app URI is tried first, and on success the method returns at once,
                    // so the startActivity after the switch does not launch a second screen.
                    startActivity(intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Sample Developer")));
                    return;
                } catch (ActivityNotFoundException e) {
                    // No store app installed: open the store page in a browser instead
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample Developer"));
                    break;
                }
            default:
                return;
        }
        startActivity(intent);
    }
}

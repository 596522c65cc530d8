/*
 * Shows the signed-in user's profile from App.USER_DATA: name, email, and a photo loaded by Glide
 * with a placeholder icon on error. It also handles taps on settings, logout and the photo. Logout
 * asks for confirmation first. It then removes the saved user object, clears the local table and
 * preferences, closes the host activity and opens the sign-in screen.
 */
package com.lormevel.pribadiku.fragments.mainview;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.fragments.SettingsFragment;
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.ui.FotoPreviewActivity;
import com.lormevel.pribadiku.ui.MainActivity;
import com.lormevel.pribadiku.ui.SignInGoogle;
import com.lormevel.pribadiku.uihelper.DialogHelper;

public class AccountFragment extends Fragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_profile, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(@NonNull View view) {
        view.findViewById(R.id.btn_pengaturan).setOnClickListener(this);
        view.findViewById(R.id.btn_logout).setOnClickListener(this);
        TextView textFullname = view.findViewById(R.id.text_fullname_profile);
        TextView textEmail = view.findViewById(R.id.text_email_profile);
        ImageView iconProfile = view.findViewById(R.id.imageview_profile);
        iconProfile.setOnClickListener(this);
        // Any failure while reading the user data, such as App.USER_DATA being null, is only
        // logged, and the views keep their layout defaults.
        try {
            textFullname.setText(App.USER_DATA.getFullName());
            textEmail.setText(App.USER_DATA.getEmail());
            Glide.with(view.getContext())
                    .load(App.USER_DATA.getPhotoUrl())
                    .error(R.drawable.ic_person_profile)
                    .into(iconProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logout() {
        // The host activity is needed both to finish it and to start the sign-in screen, so
        // without one nothing is cleared.
        if (getActivity() == null) return;
        FileHelper.deleteObjectFile("datauser");
        // The database delete and the preferences reset share one try block. If the query throws,
        // the reset is skipped, but the method still goes on to the sign-in screen.
        try {
            App.app().dbLocalHelper.executeQuery("delete from tbl_data");
            App.app().preferencesHelper.resetPreferences();
        } catch (Exception e){
            e.printStackTrace();
        }
        // finishAfterTransition exists only from Lollipop (API 21), so older devices fall back to
        // a plain finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getActivity().finishAfterTransition();
        else
            getActivity().finish();
        getActivity().startActivity(new Intent(getContext(), SignInGoogle.class));
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        switch (vId) {
            case R.id.btn_logout:
                try {
                    new DialogHelper.ConfirmationDialog(getContext(), new DialogHelper.DialogListener() {
                        @Override
                        public void onPositiveListener() {
                            logout();
                        }
                    }).show("Keluar?", "Apakah anda yakin akan keluar sebagai " + App.USER_DATA.getFullName().toUpperCase() + "?", "Batal", "OK");
                } catch (Exception e) {
                    // If the dialog cannot be built or shown, for example because the full name is
                    // null, logout runs straight away without asking.
                    e.printStackTrace();
                    logout();
                }
                break;
            case R.id.imageview_profile:
                // The preview screen gets the photo URL under foto_name, together with a
                // foto_intent value of 2.
                Intent intent = new Intent(view.getContext(), FotoPreviewActivity.class);
                intent.putExtra("foto_intent", 2);
                intent.putExtra("foto_name", App.USER_DATA.getPhotoUrl());
                view.getContext().startActivity(intent);
                break;
            case R.id.btn_pengaturan:
                // Settings open as a fragment inside the main screen, reached through the static
                // MainActivity.main() accessor, rather than as a new activity.
                MainActivity.main().addFragment(new SettingsFragment());
                break;
        }
    }
}

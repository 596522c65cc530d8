/*
 * Shows the signed-in user's name, email and photo from App.USER_DATA, with buttons for settings,
 * logout and a full-size photo preview. onClick routes by view id. Logout asks for confirmation,
 * then clears the stored session through DBQuery.logout, closes the host activity and opens
 * SignInGoogleActivity.
 */
package com.lormevel.pribadiku.ui.fragments;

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
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.ui.activity.PhotoPreviewActivity;
import com.lormevel.pribadiku.ui.activity.SettingsActivity;
import com.lormevel.pribadiku.ui.activity.SignInGoogleActivity;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;

public class AccountFragment extends Fragment implements View.OnClickListener {
    private void initViews(View viewRoot) {
        View btnSettings = viewRoot.findViewById(R.id.btn_settings);
        btnSettings.setOnClickListener(this);
        View btnLogout = viewRoot.findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);
        TextView memberName = viewRoot.findViewById(R.id.tv_full_name_profile);
        TextView memberEmail = viewRoot.findViewById(R.id.tv_email_profile);
        ImageView ivProfile = viewRoot.findViewById(R.id.iv_profile);
        ivProfile.setOnClickListener(this);

        // Any exception while filling in the profile, such as USER_DATA being null, is logged and
        // leaves the rest of the views unfilled. Glide shows ic_person_profile when the photo
        // cannot be loaded.
        try {
            memberName.setText(App.USER_DATA.getFullName());
            memberEmail.setText(App.USER_DATA.getEmail());
            Glide.with(viewRoot.getContext()).load(App.USER_DATA.getPhotoUrl()).error(R.drawable.ic_person_profile).into(ivProfile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void logout() {
        // Returns early when the fragment is detached, since every later step needs the host
        // activity.
        if(getActivity() == null) return;

        /*clear user data*/
        try {
            // A failure here is logged, and the activity is closed and the sign-in screen opened
            // anyway.
            DBQuery.logout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        /*closing activity*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getActivity().finishAfterTransition();
        else
            getActivity().finish();
        /*start Sign In*/
        getActivity().startActivity(new Intent(getContext(), SignInGoogleActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_profile:
                // The preview gets the photo URL under foto_name and the value 2 under
                // foto_intent.
                Intent intent = new Intent(v.getContext(), PhotoPreviewActivity.class);
                intent.putExtra("foto_intent", 2);
                intent.putExtra("foto_name", App.USER_DATA.getPhotoUrl());
                v.getContext().startActivity(intent);
                break;
            case R.id.btn_settings:
                startActivity(new Intent(getContext(), SettingsActivity.class));
                break;
            case R.id.btn_logout:
                // If building the confirmation fails, for example because getFullName() returns
                // null, the catch logs it and logs out at once without asking.
                try {
                    new DialogHelper.ConfirmationDialog(getContext(), new DialogHelper.DialogListener() {
                        @Override
                        public void onPositiveListener() {
                            logout();
                        }
                    }).show("Keluar?",
                            "Apakah anda yakin akan keluar sebagai " + App.USER_DATA.getFullName().toUpperCase() + "?",
                            "Batal", "OK");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    logout();
                }
                break;

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment system adds the returned view to
        // the container itself.
        View viewGroup = inflater.inflate(R.layout.account_profile_view, container, false);
        initViews(viewGroup);
        return viewGroup;
    }
}

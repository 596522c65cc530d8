/*
 * Runs an onboarding flow whose pages come from a list of TutorialObject passed in the arguments
 * under the key "data". The base class asks for titles and the page count from that list, and a
 * single content view shows the current page's icon and description. When the page changes, the
 * content fades out, is refilled for the new index, then fades back in. Finishing the flow also
 * finishes the host activity.
 */
package com.lormevel.pribadiku.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.leanback.app.OnboardingSupportFragment;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.model.TutorialObject;

import java.util.ArrayList;

public class TutorialFragment extends OnboardingSupportFragment {

    /**
     * Used for the enter scale and for each half of the page-change fade, so a page change takes
     * 2600 ms in total.
     */
    private final int ANIMATION_DURATION = 1300;

    private ArrayList<TutorialObject> list;

    private View contentView;
    private ImageView ivContentLogo;
    private TextView tvContentDesc;

    @Override
    protected CharSequence getPageTitle(int index) {
        return list.get(index).getTitle();
    }

    @Override
    protected CharSequence getPageDescription(int index) {
        return "";
    }

    @Override
    protected int getPageCount() {
        // list must be assigned before the base class asks for the page count; onCreateView does
        // this before calling super.
        return list.size();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        // Content is filled for the page index returned by getCurrentPageIndex().
        final int index = getCurrentPageIndex();

        // The single content view is kept in a field because the enter and page-change animations
        // target it.
        contentView = View.inflate(getContext(), R.layout.onboarding_content_layout, null);

        ivContentLogo = contentView.findViewById(R.id.iv_content_board_logo);
        tvContentDesc = contentView.findViewById(R.id.tv_content_board_description);

        refreshContent(index);

        return contentView;
    }

    @Override
    protected View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container) {
        // A null return leaves the onboarding screen without a background view.
        return null;
    }

    @Override
    protected View onCreateForegroundView(LayoutInflater inflater, ViewGroup container) {
        // A null return leaves the onboarding screen without a foreground view.
        return null;
    }

    @Override
    protected Animator onCreateEnterAnimation() {
        // The content grows horizontally from 20% to full width.
        return ObjectAnimator.ofFloat(contentView, View.SCALE_X, 0.2f, 1f).setDuration(ANIMATION_DURATION);
    }

    @Override
    protected Animator onCreateLogoAnimation() {
        return AnimatorInflater.loadAnimator(getContext(), R.animator.scale_with_alpha);
    }

    @Override
    protected void onPageChanged(final int index, int max) {

        AnimatorSet animatorSet = new AnimatorSet();

        // The fade-out ends at zero alpha; refreshing the content in its end callback means the
        // new page's icon and text are swapped in only while the view is invisible.
        final Animator animator = ObjectAnimator.ofFloat(contentView, View.ALPHA, 1, 0).setDuration(ANIMATION_DURATION);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(contentView, View.ALPHA, 0, 1).setDuration(ANIMATION_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                refreshContent(index);
            }
        });

        // playSequentially starts the fade-in only after the fade-out and its content refresh have
        // finished.
        animatorSet.playSequentially(animator, animatorAlpha);
        animatorSet.start();
    }

    @Override
    protected void onFinishFragment() {
        super.onFinishFragment();
        requireActivity().finish();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // If no arguments are given, list stays null.
        if (getArguments() != null)
            list = (ArrayList<TutorialObject>) getArguments().getSerializable("data");


        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void refreshContent(int index) {

        // Any failure, such as an index outside the list or a null list, is printed and the view
        // keeps its previous content.
        try {

            TutorialObject object = list.get(index);

            ivContentLogo.setImageResource(object.getIcon());

            tvContentDesc.setText(object.getDescription());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

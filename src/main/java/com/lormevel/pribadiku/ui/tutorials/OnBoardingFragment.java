/*
 * Onboarding screen that pages through a serializable list of OnBoardObject entries passed in its
 * arguments. The list is read in onCreateView; the page count and titles come from it, and one
 * shared content view shows the current page's icon and description. A page change fades that view
 * out, swaps its content when the fade ends and fades it back in; finishing the flow closes the
 * host activity.
 */
package com.lormevel.pribadiku.ui.tutorials;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.OnboardingSupportFragment;

import com.lormevel.pribadiku.R;

import java.util.ArrayList;

public class OnBoardingFragment extends OnboardingSupportFragment {
    /**
     * Null until onCreateView finds arguments; j0, l0 and refreshContent all read it.
     */
    private ArrayList<OnBoardObject> list;
    private View contentView;
    private ImageView ivContentLogo;
    private TextView tvContentDesc;
    /**
     * Duration in milliseconds of each single animation, so a page change takes 2 × 1300 = 2600 ms
     * in total.
     */
    private final int ANIMATION_DURATION = 1300;

    @Override
    protected int j0() {
        // Returns the number of entries in list.
        return list.size();
    }

    @Override
    protected CharSequence k0(int page) {
        return "";
    }

    @Override
    protected CharSequence l0(int page) {
        return list.get(page).getTitle();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null)
            list = (ArrayList<OnBoardObject>) getArguments().getSerializable("data");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Nullable
    @Override
    protected View p0(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Nullable
    @Override
    protected View q0(LayoutInflater inflater, ViewGroup container) {
        int currentPage = i0();
        contentView = View.inflate(getContext(), R.layout.onboarding_content_layout, null);
        ivContentLogo = contentView.findViewById(R.id.iv_content_board_logo);
        tvContentDesc = contentView.findViewById(R.id.tv_content_board_description);
        // Fills the new view with the current page's data before it is returned.
        refreshContent(currentPage);
        return contentView;
    }

    @Override
    protected Animator s0() {
        // Stretches the content view horizontally from 20% to full width over 1300 ms.
        return ObjectAnimator.ofFloat(contentView, View.SCALE_X, 0.2f, 1.0f).setDuration(ANIMATION_DURATION);
    }

    @Nullable
    @Override
    protected View t0(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Nullable
    @Override
    protected Animator u0() {
        return AnimatorInflater.loadAnimator(getContext(), R.animator.scale_with_alpha);
    }

    @Override
    protected void w0() {
        super.w0();
        // Calls the superclass first, then finishes the host activity.
        requireActivity().finish();
    }

    @Override
    protected void y0(int newPage, int previousPage) {
        // Fade-out and fade-in run one after the other; the content is swapped only when the
        // fade-out ends, so the new data never appears while the old page is still visible.
        Animator animOut = ObjectAnimator.ofFloat(contentView, View.ALPHA, 1.0f, 0.0f).setDuration(ANIMATION_DURATION);
        animOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                refreshContent(newPage);
            }
        });
        Animator animIn = ObjectAnimator.ofFloat(contentView, View.ALPHA, 0.0f, 1.0f).setDuration(ANIMATION_DURATION);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playSequentially(animOut, animIn);
        animSet.start();
    }

    /**
     * Any failure, such as an index outside the list, is printed and leaves the view showing its
     * previous page.
     */
    private void refreshContent(int newPage) {
        try {
            OnBoardObject data = list.get(newPage);
            ivContentLogo.setImageResource(data.getIcon());
            tvContentDesc.setText(data.getDescription());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

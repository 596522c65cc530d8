/*
 * An empty Fragment subclass that adds nothing to the base Fragment.
 */
package com.lormevel.pribadiku.ui.activity.hutang;

import androidx.fragment.app.Fragment;

public class HutangLunasFragment extends Fragment {
}

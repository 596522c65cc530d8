/*
 * A bare `Fragment` with only the no-argument constructor and no views or behaviour of its own.
 */
package com.lormevel.pribadiku.ui.hutang;

import androidx.fragment.app.Fragment;

public class HutangLunasFragment extends Fragment {

    public HutangLunasFragment() {
        // Required empty public constructor
    }

}

/*
 * Empty Fragment with only the public no-argument constructor Android uses to re-create it.
 */
package com.lormevel.pribadiku.ui.hutang.others;

import androidx.fragment.app.Fragment;

public class PersonListFragment extends Fragment {


    public PersonListFragment() {
        // Required empty public constructor
    }


}

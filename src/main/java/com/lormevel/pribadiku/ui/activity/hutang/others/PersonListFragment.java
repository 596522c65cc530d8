/*
 * Fragment subclass with no members, so it adds no behaviour of its own.
 */
package com.lormevel.pribadiku.ui.activity.hutang.others;

import androidx.fragment.app.Fragment;

public class PersonListFragment extends Fragment {
}

/*
 * Shop tab that only inflates its static layout against the container without attaching it,
 * holding no state or logic of its own.
 */
package com.calrezo.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrezo.main.R;

public class HJShopFragment extends Fragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_shop, container, false);
    }
}

/*
 * Pages through a list of gallery images full screen, opening on the image at the index given at
 * creation. The list is kept by reference, so it reflects any later change the caller makes to it.
 * initView wires the close button and swipe-dismiss to go back through the activity; initData then
 * builds the pager adapter and jumps to the start index.
 */
package com.renvalin.fateyandroid.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.GalleryImageAdapter;
import com.renvalin.fateyandroid.custom.view.CustomViewPager;
import com.renvalin.fateyandroid.custom.view.swipeback.SwipeBackLayout;
import com.renvalin.fateyandroid.data.network.model.Gallery;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;

import java.util.List;

public class ViewFemaleGalleryFragment extends BaseSupportFragment implements SwipeBackLayout.SwipeBackLayoutListener {
    private CustomViewPager galleryPager;
    private GalleryImageAdapter adapter;
    private SwipeBackLayout swipeBackLayout;
    private int index;
    private List<Gallery> galleries;

    public static ViewFemaleGalleryFragment newInstance(int indexInGallery, List<Gallery> galleries) {
        ViewFemaleGalleryFragment fragment = new ViewFemaleGalleryFragment();
        fragment.index = indexInGallery;
        fragment.galleries = galleries;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_female_gallery, container, false);
    }

    @Override
    public void initView(View view) {
        galleryPager = view.findViewById(R.id.my_gallery_pager);
        swipeBackLayout = view.findViewById(R.id.swipe_layout);
        swipeBackLayout.setListener(this);
        ImageView btnClose = view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        adapter = new GalleryImageAdapter(getActivity(), galleries);
        galleryPager.setAdapter(adapter);
        // Set after the adapter so the pager has pages to move to; with a start index of 0 the
        // first image shows.
        galleryPager.setCurrentItem(index);
    }

    @Override
    public void onDismiss() {
        getActivity().onBackPressed();
    }
}

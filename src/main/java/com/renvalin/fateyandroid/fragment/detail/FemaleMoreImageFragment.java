/*
 * Shows a four-column grid of the gallery images that come after the first three, taken from a
 * list handed over at creation. Tapping an image adds a full-screen pager fragment over the detail
 * container, on the back stack, starting at the tapped index. The back icon and a swipe-dismiss
 * both go back through the activity. initView must run before initData, since initData uses the
 * adapter, listener and swipe layout that initView creates.
 */
package com.renvalin.fateyandroid.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.GalleryListAdapter;
import com.renvalin.fateyandroid.custom.view.swipeback.SwipeBackLayout;
import com.renvalin.fateyandroid.data.network.model.Gallery;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.FragmentUtil;

import java.util.ArrayList;
import java.util.List;

public class FemaleMoreImageFragment extends BaseSupportFragment implements SwipeBackLayout.SwipeBackLayoutListener {
    private SwipeBackLayout swipeBackLayout;
    private ImageView ivBackImage;
    private RecyclerView rcMoreImage;
    private GalleryListAdapter mAdapter;
    private List<Gallery> galleries = new ArrayList<>();
    private FemaleDetailFragment.OnGalleryClickListener galleryClickListener;

    public static FemaleMoreImageFragment newInstance(ArrayList<Gallery> galleryList) {
        FemaleMoreImageFragment fragment = new FemaleMoreImageFragment();
        // Copies the items into the fragment's own list, so the removals in initData do not change
        // the caller's list.
        fragment.galleries.addAll(galleryList);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_female_more_image, container, false);
    }

    @Override
    public void initView(View view) {
        swipeBackLayout = view.findViewById(R.id.swipe_layout);
        ivBackImage = view.findViewById(R.id.ivBackImage);
        rcMoreImage = view.findViewById(R.id.rc_more_image);
        mAdapter = new GalleryListAdapter(galleries, getContext(), true);
        rcMoreImage.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rcMoreImage.setAdapter(mAdapter);
        // Only the image callback acts here; the other two are left empty, so those adapter events
        // are ignored.
        galleryClickListener = new FemaleDetailFragment.OnGalleryClickListener() {

            @Override
            public void onImageInGalleryClicked(int indexInGallery, List<Gallery> galleries) {
                FragmentUtil.addFragment_BackStack_Animation(getActivity(), R.id.rlFemaleDetail,
                        ViewFemaleGalleryFragment.newInstance(indexInGallery, galleries));
            }

            @Override
            public void onViewMoreImageClick() {

            }

            @Override
            public void onGalleryClick(int position) {

            }
        };
        ivBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        // Skip the first three images
        if (galleries.size() > 3) {
            // Each remove(0) shifts the rest left, so three calls drop the first three items: five
            // images leave two, while a list of three or fewer is shown whole.
            for (int i = 0; i < 3; i++) {
                galleries.remove(0);
            }
        }
        mAdapter.setGalleryClickListener(galleryClickListener);
        // The adapter was built on this same list in initView; passing it again after the in-place
        // removal gives it the trimmed contents.
        mAdapter.setGalleries(galleries);
        swipeBackLayout.setListener(this);
    }

    @Override
    public void onDismiss() {
        getActivity().onBackPressed();
    }
}

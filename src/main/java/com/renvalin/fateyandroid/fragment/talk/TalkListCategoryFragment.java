package com.renvalin.fateyandroid.fragment.talk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.BaseHomeTabAdapter;
import com.renvalin.fateyandroid.data.network.model.ResponseMeta;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.Define;

import java.util.ArrayList;
import java.util.List;

/**
 * The talk tab: one TalkListFragment per Define.TalkListCategory (all, unread, sent, follow only)
 * in a pager with tabs. The unread, sent and follow-only tab titles show the counts the lists
 * report.
 */
public class TalkListCategoryFragment extends BaseSupportFragment implements OnReadMessageListener {

    private final int[] categories = {
            Define.TalkListCategory.TAB_ALL,
            Define.TalkListCategory.TAB_UNREAD,
            Define.TalkListCategory.TAB_SENT,
            Define.TalkListCategory.TAB_FOLLOW_ONLY
    };

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String[] titles;
    private final List<Fragment> fragments = new ArrayList<>();

    public static TalkListCategoryFragment newInstance() {
        return new TalkListCategoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_talk_category, container, false);
    }

    @Override
    public void initView(View view) {
        viewPager = view.findViewById(R.id.vp_talk_category);
        tabLayout = view.findViewById(R.id.tl_talk_category);
    }

    @Override
    public void initData() {
        titles = new String[]{
                getString(R.string.talk_list_category_tab_all),
                getString(R.string.talk_list_category_tab_unread),
                getString(R.string.talk_list_category_tab_sent),
                getString(R.string.talk_list_category_tab_follow)};
        fragments.clear();
        for (int i = 0; i < categories.length; i++) {
            // Pages the pager restored keep their place; missing ones are created.
            Fragment restored = getChildFragmentManager().findFragmentByTag(
                    BaseHomeTabAdapter.makeFragmentName(R.id.vp_talk_category, i));
            TalkListFragment fragment = restored instanceof TalkListFragment
                    ? (TalkListFragment) restored : TalkListFragment.newInstance(categories[i]);
            fragment.setOnReadMessageListener(this);
            fragments.add(fragment);
        }
        BaseHomeTabAdapter adapter = new BaseHomeTabAdapter(fragments, getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount() && i < titles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) tab.setText(titles[i]);
        }
    }

    private TalkListFragment getTab(int category) {
        for (int i = 0; i < categories.length; i++) {
            if (categories[i] == category && i < fragments.size()) {
                return (TalkListFragment) fragments.get(i);
            }
        }
        return null;
    }

    /**
     * Shown by the main pager: the list of the current page loads, as the blog tab's does. (The
     * page's own visible hint comes before it is added, so it does not load by itself.)
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded()) {
            shouldScrollToTopAndRefresh();
        }
    }

    public void shouldScrollToTopAndRefresh() {
        if (viewPager == null || fragments.isEmpty()) return;
        ((TalkListFragment) fragments.get(viewPager.getCurrentItem())).shouldScrollToTopAndRefresh();
    }

    /**
     * Reloads the first page of every tab.
     */
    public void refreshAllTab() {
        for (Fragment fragment : fragments) {
            if (fragment.isAdded()) {
                ((TalkListFragment) fragment).loadFirstPage();
            }
        }
    }

    /**
     * Empties the unread tab after all messages were marked read.
     */
    public void clearDataTabUnreadMessage() {
        TalkListFragment unread = getTab(Define.TalkListCategory.TAB_UNREAD);
        if (unread != null) {
            unread.clearTabUnread();
        }
        setTabCount(Define.TalkListCategory.TAB_UNREAD, 0);
    }

    @Override
    public void onCountReady(ResponseMeta responseMeta) {
        if (responseMeta == null) return;
        setTabCount(Define.TalkListCategory.TAB_UNREAD, responseMeta.getUnreadMessage());
        setTabCount(Define.TalkListCategory.TAB_SENT, responseMeta.getUnreadSent());
        setTabCount(Define.TalkListCategory.TAB_FOLLOW_ONLY, responseMeta.getUnreadFavorite());
    }

    private void setTabCount(int category, int count) {
        if (tabLayout == null || titles == null) return;
        for (int i = 0; i < categories.length; i++) {
            if (categories[i] != category) continue;
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null && i < titles.length) {
                tab.setText(count > 0 ? getString(R.string.talk_list_category_tab_count, titles[i], count) : titles[i]);
            }
        }
    }
}

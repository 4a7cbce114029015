/*
 * Hosts a three-tab report screen in which a TabLayout is bound to an HsFragmentPager whose
 * adapter holds a daily report, a policy report and a notice fragment at indexes 0, 1 and 2.
 * onCreate builds the tab strip and adapter, then calls showProduct with the launching intent.
 * showProduct reads a product id from EXTRA_PRODUCT_KEY or from an "agent" string extra, flags the
 * daily fragment to request data, and may switch tabs. onNewIntent repeats that path for later
 * intents unless the action is one of two FCM actions. Each page change logs an analytics event
 * and tells the matching fragment to load its data.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.report;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrarex.privacy.xkmanagerfree.AppConstants;
import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.ToolbarActivity;
import com.zenrarex.privacy.xkmanagerfree.ui.widget.hsfragmentpager.HsFragmentPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 보고서정보를 보여주는 활동창
 */
public class ReportActivity extends ToolbarActivity implements AppConstants, HsFragmentPager.OnPageChangedListener {
    /**
     * 구역변수 선언부
     */
    // 재정보표
    private long productId = -1;
    // 탭들을 넣은 표
    TabLayout tabLayout;
    // 보고서자료틀
    HsFragmentPager viewPager;
    // 보고서자료어뎁터
    ReportPagerAdapter pagerAdapter;

    /**
     * The adapter is set on the pager before setupWithViewPager so the tabs are built from its
     * three titles. showProduct runs last because it reaches into the adapter's fragments.
     */
    @Override
    protected void onCreate(@Nullable Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_report);

        tabLayout = (TabLayout) findViewById(R.id.TabLayout);
        // 탭사이에 구분선삽입
        LinearLayout layout = (LinearLayout) tabLayout.getChildAt(0);
        // The tab strip is the TabLayout's first child. Middle dividers use a 1x1 GradientDrawable
        // in the divider colour with zero padding, which draws a one-pixel line between
        // neighbouring tabs and none at the outer edges.
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(this, R.color.colorTabDivider));
        drawable.setSize(1, 1);
        layout.setDividerPadding(0);
        layout.setDividerDrawable(drawable);

        viewPager = (HsFragmentPager) findViewById(R.id.HsFragmentPager);
        viewPager.setOnPageChangedListener(this);
        pagerAdapter = new ReportPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(viewPager);
        // This runs after setupWithViewPager because the tab views holding the TextViews only
        // exist once the pager is attached. applyTabTypeface ignores its argument.
        applyTabTypeface(0);
        tabLayout.setVisibility(View.VISIBLE);
        // With three pages, a limit of 3 keeps every page's fragment alive rather than rebuilding
        // it when the user swipes away.
        viewPager.setOffscreenPageLimit(3);

        // 정보변동화면흐름선언
        if (getApp().isSingleActivity()) {
            // The back button is hidden when the app reports it is running as a single activity,
            // and shown otherwise.
            setPrevButtonVisible(false);
        } else {
            setPrevButtonVisible(true);
        }

        // 선택된 재정보 혹은 화면을 현시
        showProduct(getIntent());

        // The pager starts on page 0, so the daily report tab is logged as the first tab viewed.
        getApp().logTabChange(R.string.AnalyticsEventActionLabelTabDailyReport);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        // An intent with either FCM action returns here and changes nothing: the product id,
        // selected tab and back button keep their current state.
        if (action != null && (action.equals("ACTION_SHOW_FCM_CONFIRM") || action.equals("ACTION_SHOW_FCM_ALERT"))) {
            return;
        }

        // 정보변동화면흐름선언
        if (getApp().isSingleActivity()) {
            setPrevButtonVisible(false);
        } else {
            setPrevButtonVisible(true);
        }
        // 선택된 재정보 혹은 화면을 현시
        showProduct(intent);
    }

    /**
     * 탭글자모양을 적용한다.
     * @param curItem
     */
    private void applyTabTypeface(int curItem) {
        // The walk goes two levels deep. Each child of the strip is a tab view, and each TextView
        // inside a tab gets the regular font, while other children such as icons are skipped.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(getApp().getRegularFont());
                }
            }
        }
    }

    /**
     * 현재의 재정보식별자를 돌려준다.
     * @return
     */
    public long getProductId() {
        // Holds -1 until showProduct has read an id.
        return productId;
    }

    /**
     * 활동창에 재정보를 현시한다.
     */
    private void showProduct(Intent intent) {
        // 과제화면에서 선택된 재정보식별자를 얻는다.
        if (intent == null) {
            // With no intent there is nothing to show, so the dialog's OK button closes the
            // activity.
            showDialogWithListener(getString(R.string.AlertNullProduct), getString(R.string.common_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }
            );
        } else {
            // 재정보식별자와 어떤 탭을 선택할것인가에 대한 문제
            productId = intent.getLongExtra(EXTRA_PRODUCT_KEY, -1);
            // Any non-negative extra, including 0, counts as a product id, while the default -1
            // means the extra was missing. In this branch the selected tab is left unchanged.
            if (productId >= 0) {           // 매일요약정보보기화면
                DailyReportFragment dailyReportFragment = (DailyReportFragment) pagerAdapter.getFragment(0);
                Bundle bundle = new Bundle();
                // The boolean argument marks the daily fragment to request its data. If the
                // fragment is already on screen, applyCurrentDate runs at once; otherwise the page
                // change to index 0 also calls it.
                bundle.putBoolean(DailyReportFragment.requestExtraKey, true);
                dailyReportFragment.setArguments(bundle);
                // 보여지고 있는 부분창이라면 즉시적기동자료기동
                if (dailyReportFragment.isVisible()) {
                    dailyReportFragment.applyCurrentDate();
                }
            } else {                        // 선형창타지알림기동
                // 재정보식별자
                Bundle bundle = intent.getExtras();
                // An empty bundle stands in for missing extras, so the agent and tab lookups below
                // return null instead of failing.
                if (bundle == null) bundle = new Bundle();
                String agent = bundle.getString("agent", null);
                if (agent == null) {
                    showDialogWithListener(getString(R.string.AlertNullProduct), getString(R.string.common_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }
                    );
                } else {
                    // agent must be a decimal string: "42" gives productId 42, and a non-numeric
                    // value makes parseLong throw NumberFormatException.
                    productId = Long.parseLong(agent);
                    DailyReportFragment dailyReportFragment = (DailyReportFragment) pagerAdapter.getFragment(0);
                    Bundle arguments = new Bundle();
                    arguments.putBoolean(DailyReportFragment.requestExtraKey, true);
                    dailyReportFragment.setArguments(arguments);
                    // 보여지고 있는 부분창이라면 즉시적기동자료기동
                    if (dailyReportFragment.isVisible()) {
                        dailyReportFragment.applyCurrentDate();
                    }
                }

                // 처리할 복귀의 탭
                int index = 0;
                // "policy" maps to 1 and "notice" to 2, while "report", null or any other value
                // keeps 0. The tab is selected even when agent was missing and the closing dialog
                // is showing.
                String curtab = bundle.getString("tab", null);
                if (curtab != null) {
                    switch (curtab) {
                    case "report":  break;
                    case "policy":  index = 1; break;
                    case "notice":  index = 2; break;
                    }
                }
                selectTab(index);
            }
        }
    }

    /**
     * 이것은 사용자가 넘겨지는 화면을 의미한다.
     * @param pager HsFragmentPager 객체
     * @param index 지표
     */
    @Override
    public void onPageChanged(HsFragmentPager pager, int index) {
        // The index follows the adapter's order. Each case logs its analytics label and then asks
        // its fragment to refresh, so a tab reloads every time it becomes current.
        switch (index) {
            case 0:
                getApp().logTabChange(R.string.AnalyticsEventActionLabelTabDailyReport);

                DailyReportFragment dailyReportFragment = (DailyReportFragment) pagerAdapter.getFragment(0);
                dailyReportFragment.applyCurrentDate();
                break;
            case 1:
                getApp().logTabChange(R.string.AnalyticsEventActionLabelTabPolicyReport);
                PolicyReportFragment policyReportFragment = (PolicyReportFragment) pagerAdapter.getFragment(1);
                policyReportFragment.loadPolicies();
                break;
            case 2:
                getApp().logTabChange(R.string.AnalyticsEventActionLabelTabNotice);

                NoticeFragment noticeFragment = (NoticeFragment) pagerAdapter.getFragment(2);
                noticeFragment.loadNotices();
                break;
            default:
                break;
        }
    }

    /**
     * 주어진 위치의 탭을 선택한다.
     * @param index 탭위치
     */
    private void selectTab(final int index) {
        // Posting to the pager's message queue delays the switch until pending work, such as the
        // layout right after setupWithViewPager in onCreate, has run.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(index);
            }
        });
    }


    /**
     * 보고서대응어뎁터
     */
    class ReportPagerAdapter extends HsFragmentPager.PageAdapter {
        /**
         * titles and fragments are parallel lists, so entry n of each belongs to page n.
         */
        private List<String> titles = new ArrayList<>();
        private List<HsFragmentPager.PageFragment> fragments = new ArrayList<>();

        public ReportPagerAdapter(FragmentManager fm) {
            super(fm);
            // This order fixes the indexes that showProduct and onPageChanged cast against.
            // Reordering these calls would make those casts throw ClassCastException.
            addFragment(R.string.DailyReport, new DailyReportFragment());
            addFragment(R.string.PolicyReport, new PolicyReportFragment());
            addFragment(R.string.Notice, new NoticeFragment());
        }

        private void addFragment(int titleRes, HsFragmentPager.PageFragment fragment) {
            titles.add(getString(titleRes));
            fragments.add(fragment);
        }

        /**
         * 해당한 위치자리의 빠지아그먼트를 돌려준다.
         *
         * @param position 위치
         * @return pagefragment 객체
         */
        public HsFragmentPager.PageFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public HsFragmentPager.Page createPage(int position) {
            // This returns the same instances that getFragment hands out, so the activity's calls
            // reach the fragments the pager actually shows.
            return fragments.get(position);
        }

        @Override public CharSequence getPageTitle(int position) { return titles.get(position); }
        /**
         * The count comes from the fragment list, which holds three pages after construction.
         */
        @Override public int getCount() { return fragments.size(); }
    }
}

/*
 * Shows a four-page swipeable help guide with a page indicator. initView builds the pages through
 * createPages, hands them to a HelpPagerAdapter, sets that adapter on the ViewPager and then links
 * the PageIndicatorView to the pager. The screen handles no events: getEventNames returns an empty
 * array and onBleEvent does nothing.
 */
package com.welmera.smalllovely2.ui.help;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmera.smalllovely2.R;
import com.welmera.smalllovely2.base.BaseBleActivity;
import com.welmera.smalllovely2.base.MyApp;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContextUtil;
import unnamed.BasePresenter;
import unnamed.HelpPagerAdapter;
import unnamed.HelpPresenter;
import unnamed.HelpView;

public class HelpActivity extends BaseBleActivity implements HelpView{

    private PageIndicatorView pageIndicator;

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String[] getEventNames() {
        // An empty array names no events, so onBleEvent has nothing to handle.
        return new String[0];
    }

    public HelpPresenter createPresenter() {
        return new HelpPresenter();
    }

    @Override
    public void onBleEvent(String eventName, Object object) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume records this screen as the app's current activity.
        MyApp.getInstance().currentActivity=this;
    }

    @Override
    public void initView() {
        HelpPagerAdapter pagerAdapter = new HelpPagerAdapter();
        // Pages are set on the adapter before the adapter goes on the pager, so the pager starts
        // with all four.
        pagerAdapter.setViews(createPages());
        // Initialize the ViewPager
        ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(pagerAdapter);
        //set page link viewpager
        // Set page links view
        pageIndicator = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
        // Linking happens after setAdapter so the indicator sees the pager's pages.
        pageIndicator.setViewPager(pager);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.help);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_help;
    }

    @NonNull
    private List<View> createPages() {
        // Page order in the pager follows the add order below: help_content1 through
        // help_content4.
        List<View> views = new ArrayList<>();
        // Initialize views for the ViewPager
        View first = LayoutInflater.from(this).inflate(R.layout.help_content1, null);
        View second = LayoutInflater.from(this).inflate(R.layout.help_content2, null);
        View third = LayoutInflater.from(this).inflate(R.layout.help_content3, null);
        View fourth = LayoutInflater.from(this).inflate(R.layout.help_content4, null);
        //set text link view help_content2
        ImageView iv_help = (ImageView) second.findViewById(R.id.iv_help1);
        TextView help_text0=(TextView) second.findViewById(R.id.help_text0);
        TextView help_text1=(TextView) second.findViewById(R.id.help_text1);
        TextView help_text2=(TextView) second.findViewById(R.id.help_text2);

        iv_help.setBackgroundResource(R.drawable.image_phone2_ifind);
        help_text0.setText(AppContextUtil.getStringRes(R.string.help_text4_ifind));
        help_text1.setText(AppContextUtil.getStringRes(R.string.help_text5_ifind));
        help_text2.setText(AppContextUtil.getStringRes(R.string.help_text6_ifind));

        //添加viewpage视图
        views.add(first);
        views.add(second);
        views.add(third);
        views.add(fourth);
        return views;
    }
}

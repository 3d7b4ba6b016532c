/*
 * Builds the main screen: a tab strip over a ViewPager that pages between a course fragment and a
 * favorites fragment, with tab titles from getTitles matched by index to getFragments. onCreate
 * also colors the system bars, starts the QuotaServer service, and loads an interstitial ad and a
 * banner ad. The tab strip and interstitial are public static fields, so they can be reached
 * without a reference to the activity and are replaced each time onCreate runs.
 */
package com.belvorix.burak.quotahook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.belvorix.burak.quotahook.fragments.CourseFragment;
import com.belvorix.burak.quotahook.fragments.FavoritesFragment;
import com.belvorix.burak.quotahook.utils.QuotaServer;

import github.chenupt.multiplemodel.viewpager.ModelPagerAdapter;
import github.chenupt.multiplemodel.viewpager.PagerModelManager;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity  {
    // Layout Globals
    public static PagerSlidingTabStrip pagerSlidingTabStrip;
    public static InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the request is
        // rejected.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_activity_base);

        PagerModelManager factory = new PagerModelManager();

        // Views and Their Properties
        pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Every tab shares the same white indicator.
        pagerSlidingTabStrip.setIndicatorColor(Color.parseColor("#FFFFFF"));

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Pager Components
        factory.addCommonFragment(getFragments(), getTitles());
        ModelPagerAdapter fragment_adapter = new ModelPagerAdapter(getSupportFragmentManager(),factory);
        viewPager.setAdapter(fragment_adapter);
        // The strip builds its tabs from the pager's adapter, so the adapter has to be set first.
        pagerSlidingTabStrip.setViewPager(viewPager);

        //StatusBar and NavigationBar colors
        colorComponentsNormal(this);

        //start quota server
        Intent serviceIntent = new Intent(this, QuotaServer.class);
        // If the activity is recreated, this sends another start command to the running service
        // instead of starting a second copy.
        this.startService(serviceIntent );

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading runs in the background, so the interstitial is not ready to show right after
        // this call.
        mInterstitialAd.loadAd(adRequest);

        // Look up the AdView as a resource and load a request.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequestBanner = new AdRequest.Builder().build();
        mAdView.loadAd(adRequestBanner);



    }

    /**
     * Index 0 is the course tab and index 1 the favorites tab, matching getFragments.
     */
    public List<String> getTitles(){
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.btn_cr));
        titles.add(getResources().getString(R.string.btn_fav));
        return titles;
    }
    /**
     * New fragment instances are built on every call.
     */
    public List<Fragment> getFragments(){
        List<Fragment> list = new ArrayList<>();
        list.add(new CourseFragment());
        list.add(new FavoritesFragment());
        return list;
    }

    public void colorComponentsNormal(Activity activity){
        // The status bar and navigation bar color setters exist only from API 21, so older devices
        // keep their theme colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Color.parseColor("#25B7D3"));
            activity.getWindow().setNavigationBarColor(Color.parseColor("#25B7D3"));
        }
    }
}

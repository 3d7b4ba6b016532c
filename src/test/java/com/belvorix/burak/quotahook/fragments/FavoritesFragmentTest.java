/*
 * Drives hooking from the course list into the favorites tab: the add icon stores a section once
 * and turns into a tick that survives a refetch, the favorites list shows hooked sections in hook
 * order and hides the empty-state text, the close icon removes a row at once, and a tapped
 * favorite toasts its label. It also checks that the interstitial is only attempted on the first
 * visit to the favorites tab. Each test sets up a fresh activity and waits for the first course
 * fetch.
 */
package com.belvorix.burak.quotahook.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvorix.burak.quotahook.BaseActivity;
import com.belvorix.burak.quotahook.R;
import com.belvorix.burak.quotahook.StandInServer;
import com.belvorix.burak.quotahook.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {
    @ClassRule
    public static StandInServer stars = new StandInServer();

    private BaseActivity activity;
    private ExpandableListView courses;
    private ListView favorites;

    @After
    public void settle() {
        Ui.settle();
    }

    @Before
    public void start() {
        // Robolectric gives each test a fresh application, so favorites stored by one test are
        // gone in the next.
        activity = Robolectric.setupActivity(BaseActivity.class);
        courses = (ExpandableListView) activity.findViewById(R.id.expandList);
        favorites = (ListView) activity.findViewById(R.id.lwFavorite1);
        Ui.waitUntil(() -> courses.getExpandableListAdapter() != null);
    }

    /** Taps the add icon of a section and gives back that row. */
    private View hook(int group, int child) {
        // Clicks the icon on a row the adapter builds, and returns that row so the test can read
        // the icon it now shows.
        View row = courses.getExpandableListAdapter().getChildView(group, child, false, null, courses);
        row.findViewById(R.id.imgIfFavoriteChild).performClick();
        return row;
    }

    private static int icon(View row) {
        // Gives the drawable resource the icon was created from, e.g. ic_add before hooking and
        // ic_tick after.
        return shadowOf(((ImageView) row.findViewById(R.id.imgIfFavoriteChild)).getDrawable()).getCreatedFromResId();
    }

    private View favorite(int position) {
        // Position 0 is the section hooked first.
        return favorites.getAdapter().getView(position, null, favorites);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addIconHooksASectionOnce() {
        View row = hook(0, 1);
        assertEquals(R.drawable.ic_tick, icon(row));
        // The toast puts the section label "CTIS 151 - 2" before the success string.
        assertEquals("CTIS 151 - 2 " + activity.getString(R.string.msgSuccessAdd), ShadowToast.getTextOfLatestToast());

        hook(0, 1);
        // A second tap on the same section only shows the already-exists message, so the count
        // stays 1.
        assertEquals(activity.getString(R.string.msgAlreadyExistAdd), ShadowToast.getTextOfLatestToast());
        Ui.selectTab(1);
        assertEquals(1, favorites.getAdapter().getCount());

        ExpandableListAdapter before = courses.getExpandableListAdapter();
        Ui.selectTab(0);
        // Reselecting the course tab refetches; the rebuilt rows take the tick from storage, and
        // CTIS 151-1, never hooked, keeps ic_add.
        Ui.waitUntil(() -> courses.getExpandableListAdapter() != before);
        View rebuilt = courses.getExpandableListAdapter().getChildView(0, 1, false, null, courses);
        assertEquals(R.drawable.ic_tick, icon(rebuilt));
        assertEquals(R.drawable.ic_add, icon(courses.getExpandableListAdapter().getChildView(0, 0, false, null, courses)));
    }

    @Test
    public void favoritesTabListsHookedSectionsAndTriesTheInterstitialOnce() {
        View noHooks = activity.findViewById(R.id.noHooksText);
        // With nothing stored, the empty-state text shows before any hook.
        assertEquals(View.VISIBLE, noHooks.getVisibility());

        hook(0, 1);
        hook(1, 0);
        Ui.selectTab(1);
        assertEquals(View.GONE, noHooks.getVisibility());
        assertEquals(2, favorites.getAdapter().getCount());
        assertEquals("CTIS 151 - 2", text(favorite(0), R.id.txtDeptCourseSection));
        assertEquals("5", text(favorite(0), R.id.txtFavoriteAvailableQuota));
        assertEquals("CTIS 152 - 1", text(favorite(1), R.id.txtDeptCourseSection));
        // No ad was loaded before the first visit, so the flag is still false.
        assertFalse(BaseActivity.mInterstitialAd.isLoaded());

        // Here loadAd marks the ad ready at once with no network, and show() would clear the flag;
        // still true after a second visit means that visit did not show it.
        BaseActivity.mInterstitialAd.loadAd(null);
        Ui.selectTab(0);
        Ui.selectTab(1);
        assertTrue(BaseActivity.mInterstitialAd.isLoaded());
    }

    @Test
    public void closeIconUnhooksAndTheListReloads() {
        hook(0, 0);
        hook(0, 1);
        Ui.selectTab(1);

        // Row 0 is CTIS 151 - 1; closing it removes it without reselecting the tab, and the
        // remaining row moves to position 0.
        favorite(0).findViewById(R.id.imgClose).performClick();
        assertEquals(1, favorites.getAdapter().getCount());
        assertEquals("CTIS 151 - 2", text(favorite(0), R.id.txtDeptCourseSection));
        favorite(0).findViewById(R.id.imgClose).performClick();
        assertEquals(0, favorites.getAdapter().getCount());
        // Removing the last hook brings the empty-state text back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noHooksText).getVisibility());
    }

    @Test
    public void tappingAFavoriteShowsIt() {
        hook(0, 1);
        Ui.selectTab(1);
        favorites.performItemClick(favorite(0), 0, 0);
        // The toast text follows Favorite.toString's format.
        assertEquals("CTIS 151 - 2, available quota: 5", ShadowToast.getTextOfLatestToast());
    }
}

package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltatro.asynctask.CopyMasterListAsyncTask;
import com.soltatro.stub.StubServer;
import com.soltatro.ui.CustomSearchView;
import com.soltatro.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SearchTest extends AppTest {

    private StubServer.User me;

    private TabMainActivity main(int tab) throws Exception {
        me = signIn("91", "9876543210");
        AppPreferences.setUserLoggedOut(ctx, true);
        new CopyMasterListAsyncTask(ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        TabMainActivity a = Robolectric.buildActivity(TabMainActivity.class, new Intent().putExtra("TYPE", "")).setup().get();
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(tab).select();
        idle(2000);
        return a;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The chip with this text in a screen's list of services. */
    static TextView chip(View root, String name) {
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.my_recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rv.getChildAt(i);
            for (int k = 0; k < row.getChildCount(); k++) {
                TextView t = (TextView) row.getChildAt(k);
                if (t.getText().toString().equals(name)) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void searchTabOpensResultsOnTapAndFavouritesOnDoubleTap() throws Exception {
        TabMainActivity a = main(0);
        View tab = a.findViewById(R.id.tab_1);
        chip(tab, "Plumber").performClick();
        idle(300);
        assertEquals(1, CoreTest.count("SELECT count(*) FROM recentSearch WHERE id = 1"));
        assertEquals("Search_Details", a.getSupportFragmentManager().findFragmentById(R.id.tab_1).getTag());
        a.getSupportFragmentManager().popBackStackImmediate();
        idle(2000);
        TextView electrician = chip(tab, "Electrician");
        electrician.performClick();
        electrician.performClick();
        waitFor(() -> me.favourites.contains(2));
        waitFor(() -> CoreTest.count("SELECT count(*) FROM services WHERE id = 2 AND isFavorite = 1") == 1);
    }

    @Test
    public void typingFiltersServicesAndAnUnknownOneCanBeRequested() throws Exception {
        TabMainActivity a = main(0);
        View tab = a.findViewById(R.id.tab_1);
        CustomSearchView search = (CustomSearchView) tab.findViewById(R.id.searchView);
        search.showSearch();
        ((TextView) ((ViewGroup) search).getChildAt(1)).setText("elec");
        idle(3000);
        assertNotNull(chip(tab, "Electrician"));
        assertEquals(null, chip(tab, "Plumber"));
        android.support.v4.content.LocalBroadcastManager.getInstance(ctx)
                .sendBroadcast(new android.content.Intent("com.soltatro.favremoved"));
        idle(3000);
        assertEquals(null, chip(tab, "Plumber"));
        ((TextView) ((ViewGroup) search).getChildAt(1)).setText("Gardener");
        idle(3000);
        waitFor(() -> tab.findViewById(R.id.linNoMatch).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> server.kept.size() == 1);
        assertEquals("Gardener", server.kept.get(0).getString("name"));
    }

    @Test
    public void serviceRequestRefusesANameAlreadyListed() throws Exception {
        TabMainActivity a = main(0);
        ((com.soltatro.ui.CustomHeaderView) a.findViewById(R.id.tab_1).findViewById(R.id.headerView))
                .findViewById(R.id.btnRight).performClick();
        idle(100);
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                a.getSupportFragmentManager().findFragmentByTag("AddNew");
        ((TextView) dialog.getView().findViewById(R.id.edtService)).setText("plumber");
        dialog.getView().findViewById(R.id.dialog_submit).performClick();
        assertEquals("plumber already exists.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(server.kept.isEmpty());
        assertFalse(dialog.isHidden());
    }

    @Test
    public void favouritesAreFetchedListedOpenedAndRemoved() throws Exception {
        signIn("91", "9876543210").favourites.add(3);
        TabMainActivity a = main(3);
        waitFor(() -> CoreTest.count("SELECT count(*) FROM services WHERE isFavorite = 1") == 1);
        idle(500);
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.tab_4).findViewById(R.id.my_recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.getChildAt(0);
        assertEquals("Carpenter", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        row.findViewById(R.id.chkFav).performClick();
        waitFor(() -> !me.favourites.contains(3));
        row.findViewById(R.id.relRow).performClick();
        idle(100);
        assertEquals("Fav_Search_Detail", a.getSupportFragmentManager().findFragmentById(R.id.tab_4).getTag());
    }
}

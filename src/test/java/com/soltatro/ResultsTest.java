package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.soltatro.asynctask.CopyMasterListAsyncTask;
import com.soltatro.asynctask.contactDetailsAsyncTask;
import com.soltatro.asynctask.getContactAsyncTask;
import com.soltatro.dao.ContactInfo;
import com.soltatro.dao.ServiceInfo;
import com.soltatro.stub.StubServer;
import com.soltatro.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class ResultsTest extends AppTest {

    private static final String ASHA = "0000919820011111", BEN = "0000919820022222", CHRIS = "0000919820033333",
            DEV = "0000919820044444";

    private StubServer.User user(String phone) {
        StubServer.User u = new StubServer.User();
        u.phone = phone;
        u.ready = true;
        server.users.put(phone, u);
        return u;
    }

    /** Me with Asha (on the app) and Ben; Asha tagged Ben and Chris plumbers; Dev advertises plumbing near me. */
    private void network() throws Exception {
        StubServer.User me = signIn("91", "9876543210");
        AppPreferences.setUserLoggedOut(ctx, true);
        AppPreferences.setOCode(ctx, "91");
        me.contacts.put(ASHA, "Asha Rao");
        me.contacts.put(BEN, "Ben");
        me.ready = true;
        StubServer.User asha = user(ASHA);
        asha.contacts.put(BEN, "Ben");
        asha.contacts.put(CHRIS, "Chris");
        asha.tags.put(BEN, 1);
        asha.tags.put(CHRIS, 1);
        advertiser(DEV, "Dev", "19.0800", "72.8800").profile.put("address", "Bandra").put("webAddress", "http://dev.example");
        PhoneContacts.set(new Object[] { 1, "Asha Rao", "+91 98200 11111" }, new Object[] { 2, "Ben", "+91 98200 22222" });
        getContactAsyncTask.storeContacts(ctx, new getContactAsyncTask(ctx));
        new CopyMasterListAsyncTask(ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        new contactDetailsAsyncTask(ctx, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.0760);
        here.setLongitude(72.8777);
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** A plumber advertising at this point. */
    private StubServer.User advertiser(String phone, String name, String lat, String lng) throws Exception {
        StubServer.User u = user(phone);
        u.profile.put("firstName", name).put("lastName", " Shah").put("switchStatus", "1").put("serviceID2", "1")
                .put("latitude", lat).put("longitude", lng);
        return u;
    }

    private static ServiceInfo plumber() {
        ServiceInfo s = new ServiceInfo();
        s.setID(1);
        s.setName("Plumber");
        return s;
    }

    private static ContactInfo dev() {
        ContactInfo d = new ContactInfo();
        d.setName("Dev Shah");
        d.setNumber(DEV);
        d.setLat("19.0800");
        d.setLongi("72.8800");
        d.setAddress("Bandra");
        d.setCompany("http://dev.example");
        d.setImageUrl("");
        d.setAvgRate("");
        d.setSkill("1");
        d.setType(13);
        return d;
    }

    @Test
    public void resultsShowMyContactsTheNetworkAndAdvertisers() throws Exception {
        network();
        advertiser("0000919820055555", "Esha", "19.2100", "72.8777");
        advertiser("0000919820066666", "Farah", "18.5204", "73.8567");
        server.users.get("0000919876543210").favourites.add(1);
        TabMainActivity a = Robolectric.buildActivity(TabMainActivity.class, new Intent().putExtra("TYPE", "")).setup().get();
        SearchTest.idle(2000);
        SearchTest.chip(a.findViewById(R.id.tab_1), "Plumber").performClick();
        SearchTest.idle(300);
        View results = a.findViewById(R.id.tab_1);
        TextView adv = (TextView) results.findViewById(R.id.chkAdv);
        // The list searches the map's starting 20 km: Dev and Esha (15 km), not Farah (120 km).
        waitFor(() -> adv.getText().toString().equals("Advertised (2)")
                && ((TextView) results.findViewById(R.id.chkNtwrk)).getText().toString().equals("Network (1)"));
        assertEquals("Contact (1)", ((TextView) results.findViewById(R.id.chkMy)).getText().toString());
        ListView list = (ListView) results.findViewById(R.id.list);
        results.findViewById(R.id.relNetwork).performClick();
        assertEquals(CHRIS, ((ContactInfo) list.getAdapter().getItem(0)).getNumber());
        View row = list.getAdapter().getView(0, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 480, row.getMeasuredHeight());
        View name = row.findViewById(R.id.txtName);
        assertTrue(name.getLeft() < 100 && name.getWidth() > 100);
        results.findViewById(R.id.relContact).performClick();
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Ben", ((ContactInfo) detail.getSerializableExtra("DAO")).getName());
        // Another tab's results screen, then back to this one: its toggles still answer.
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabs);
        tabs.getTabAt(3).select();
        RecyclerView favourites = (RecyclerView) a.findViewById(R.id.tab_4).findViewById(R.id.my_recycler_view);
        waitFor(() -> favourites.getAdapter() != null && favourites.getAdapter().getItemCount() == 1);
        favourites.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        favourites.layout(0, 0, 480, 800);
        favourites.getChildAt(0).findViewById(R.id.relRow).performClick();
        SearchTest.idle(100);
        tabs.getTabAt(0).select();
        results.findViewById(R.id.relAdvertise).performClick();
        list.performItemClick(null, 0, 0);
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(AdvertiseProfileActivity.class.getName(), profile.getComponent().getClassName());
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgCall).performClick();
        ListView numbers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.contactno);
        numbers.performItemClick(null, 0, 0);
        String first = ((ContactInfo) list.getAdapter().getItem(0)).getNumber();
        assertEquals("tel:+" + first.replaceFirst("^0+", ""), shadowOf(a).getNextStartedActivity().getData().toString());
        results.findViewById(R.id.headerView).findViewById(R.id.btnRight).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(19.0760, map.getDoubleExtra("lat", 0), 0.0001);
        assertEquals("Bandra, Mumbai, Maharashtra, India", map.getStringExtra("address"));
        assertEquals(2, ((ArrayList<?>) map.getSerializableExtra("DAO")).size());
    }

    @Test
    public void mapShowsAdvertisersAndOpensOneFromItsInfoWindow() throws Exception {
        network();
        ArrayList<ContactInfo> advertisers = new ArrayList<ContactInfo>();
        advertisers.add(dev());
        MapActivity m = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("service", plumber())
                .putExtra("DAO", advertisers).putExtra("lat", 19.0760).putExtra("lng", 72.8777).putExtra("address", "Bandra"))
                .setup().get();
        GoogleMap map = ((MapView) m.findViewById(R.id.mapv)).getMap();
        Marker devMarker = null;
        for (Marker k : map.getMarkers()) {
            if ("Dev Shah".equals(k.getTitle())) {
                devMarker = k;
            }
        }
        assertNotNull(devMarker);
        map.showInfoWindow(devMarker).performClick();
        Intent profile = shadowOf(m).getNextStartedActivity();
        assertEquals(AdvertiseProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(DEV, ((ContactInfo) profile.getSerializableExtra("DAO")).getNumber());
        assertEquals(1, map.getCircles().size());
        assertEquals(20000, map.getCircles().get(0).radius, 0);
        ((SeekBar) m.findViewById(R.id.seekDistance)).setProgress(2);
        waitFor(() -> map.getCircles().size() == 1 && map.getCircles().get(0).radius == 30000);
    }

    @Test
    public void changeLocationMovesTheCentreByDragging() throws Exception {
        MapActivity.currentLatLng = new LatLng(19.0760, 72.8777);
        ChangeLocationActivity c = Robolectric.buildActivity(ChangeLocationActivity.class,
                new Intent().putExtra("address", "Bandra")).setup().get();
        GoogleMap map = ((MapView) c.findViewById(R.id.mapv1)).getMap();
        map.dragMarker(map.getMarkers().get(0), new LatLng(18.5204, 73.8567));
        c.onLeftClick(null);
        assertEquals(18.5204, MapActivity.currentLatLng.latitude, 0.0001);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
    }

    @Test
    public void advertiserProfileCountsCommonFriendsAndCalls() throws Exception {
        network();
        server.users.get(DEV).contacts.put(BEN, "Ben");
        server.users.get("0000919876543210").contacts.put(DEV, "Dev");
        AdvertiseProfileActivity p = Robolectric.buildActivity(AdvertiseProfileActivity.class,
                new Intent().putExtra("DAO", dev())).setup().get();
        TextView count = (TextView) p.findViewById(R.id.txtCount);
        waitFor(() -> count.getText().toString().equals("1"));
        p.findViewById(R.id.txtCall).performClick();
        Intent call = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getData().toString().endsWith("+919820044444"));
        p.findViewById(R.id.relCount).performClick();
        assertEquals(CommonContactsListActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void advertiserProfileOpensWithoutPlayServices() throws Exception {
        network();
        GooglePlayServicesUtil.status = ConnectionResult.SERVICE_MISSING;
        try {
            Robolectric.buildActivity(AdvertiseProfileActivity.class, new Intent().putExtra("DAO", dev()))
                    .setup().pause().resume().destroy();
        } finally {
            GooglePlayServicesUtil.status = ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void servicePickerReturnsTheChosenServiceOrANewName() throws Exception {
        new CopyMasterListAsyncTask(ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        Intent pick = new Intent().putExtra("POS", -1);
        ProfessionalServiceActivity p = Robolectric.buildActivity(ProfessionalServiceActivity.class, pick).setup().get();
        SearchTest.idle(2000);
        SearchTest.chip(p.getWindow().getDecorView(), "Plumber").performClick();
        SearchTest.idle(300);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertEquals("Plumber", ((ServiceInfo) shadowOf(p).getResultIntent().getSerializableExtra("DAO")).getName());
        ProfessionalServiceActivity q = Robolectric.buildActivity(ProfessionalServiceActivity.class, pick).setup().get();
        SearchTest.idle(2000);
        SearchTest.chip(q.getWindow().getDecorView(), "Other").performClick();
        SearchTest.idle(300);
        android.app.DialogFragment other = (android.app.DialogFragment) q.getFragmentManager().findFragmentByTag("Other");
        ((TextView) other.getView().findViewById(R.id.edtService)).setText("Gardener");
        other.getView().findViewById(R.id.dialog_submit).performClick();
        assertEquals("Gardener", shadowOf(q).getResultIntent().getStringExtra("NAME"));
        assertEquals("Other", ((ServiceInfo) shadowOf(q).getResultIntent().getSerializableExtra("DAO")).getName());
    }
}

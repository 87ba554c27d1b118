package com.soltatro.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltatro.AdvertiseProfileActivity;
import com.soltatro.ContactDetailActivity;
import com.soltatro.MapActivity;
import com.soltatro.R;
import com.soltatro.adapter.SearchListAdapter;
import com.soltatro.asynctask.AdvContactAsyncTask;
import com.soltatro.asynctask.GetAddress;
import com.soltatro.asynctask.SearchContactAsyncTask;
import com.soltatro.dao.ContactInfo;
import com.soltatro.dao.ServiceInfo;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.ui.SlidingToggleSwitchView;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;

import java.util.ArrayList;

/**
 * The results for one service (argument DAO, a ServiceInfo): the user's own contacts with it, the
 * contacts of contacts the network tagged with it, and the providers advertising it nearby,
 * switched by the toggle. The map button shows the advertisers on MapActivity.
 */
public class ContactSearchFragment extends Fragment implements CustomHeaderView.OnHeaderClick,
        SlidingToggleSwitchView.ToggleListener, AdapterView.OnItemClickListener {

    /** The map's starting figure, MapActivity's min + radius * step km. */
    private static final String RADIUS = "20";

    private ServiceInfo sInfo;
    private final ArrayList<ContactInfo> mine = new ArrayList<ContactInfo>();
    private final ArrayList<ContactInfo> network = new ArrayList<ContactInfo>();
    private final ArrayList<ContactInfo> adv = new ArrayList<ContactInfo>();
    private SlidingToggleSwitchView switchView;
    private ListView list;
    private TextView txtMsg;
    private int current;
    private double lat, lng;
    private String address = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_search, container, false);
        sInfo = (ServiceInfo) getArguments().getSerializable("DAO");
        CustomHeaderView headerView = (CustomHeaderView) view.findViewById(R.id.headerView);
        headerView.setTitle(sInfo.getName() + " Result");
        headerView.setBack(true);
        headerView.setRight("Map");
        headerView.setListener(this);
        switchView = (SlidingToggleSwitchView) view.findViewById(R.id.switchView);
        switchView.setSwitchListener(this);
        position();
        list = (ListView) view.findViewById(R.id.list);
        list.setOnItemClickListener(this);
        txtMsg = (TextView) view.findViewById(R.id.txtMsg);
        locate();
        loadMine();
        if (AppUtils.checkInternetConnection(getActivity())) {
            new SearchContactAsyncTask(getActivity(), new SearchContactAsyncTask.onAsyncComplete() {
                @Override
                public void onComplete(Boolean value) {
                    loadNetwork();
                }
            }, String.valueOf(sInfo.getID())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new AdvContactAsyncTask(getActivity(), new AdvContactAsyncTask.onAsyncComplete() {
                @Override
                public void onComplete(Boolean val, ArrayList<ContactInfo> info) {
                    adv.clear();
                    adv.addAll(info);
                    show();
                }
            }, lat, lng, String.valueOf(sInfo.getID()), RADIUS).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetAddress(getActivity(), lat, lng, new GetAddress.OnCompete() {
                @Override
                public void onResult(String shortAddress, String fullAddress, Boolean val) {
                    if (val) {
                        address = shortAddress;
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        show();
        return view;
    }

    /** Where the user is: the phone's last known location, else the address saved in the profile. */
    private void locate() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) {
                    lat = l.getLatitude();
                    lng = l.getLongitude();
                    return;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        lat = Double.parseDouble(AppPreferences.getProfile(getActivity()).getLat());
        lng = Double.parseDouble(AppPreferences.getProfile(getActivity()).getLongi());
    }

    /** The user's contacts who do the service, tagged with it, or suggested for it. */
    private void loadMine() {
        String id = String.valueOf(sInfo.getID());
        DbManager.getInstance().openDatabase();
        Cursor c = DbManager.getInstance().getDetails("SELECT c." + DBHelper.CONTACT_ID + ", trim(trim(c."
                + DBHelper.CONTACT_FNAME + ") || ' ' || trim(c." + DBHelper.CONTACT_LNAME + ")) AS name, cn."
                + DBHelper.CN_NUMBER + ", MAX(cn." + DBHelper.CN_SUBSRCIBE + "), MAX(cn." + DBHelper.CN_LINKBOOKID
                + " = ?), MAX(CASE WHEN cn." + DBHelper.CN_COUNT + " > 0 THEN cn." + DBHelper.CN_AVGRATE + " / cn."
                + DBHelper.CN_COUNT + " END) FROM " + DBHelper.TBL_CN + " cn JOIN " + DBHelper.TBL_CONTACT + " c ON c."
                + DBHelper.CONTACT_ID + " = cn." + DBHelper.CN_CID + " WHERE cn." + DBHelper.CN_DELETED + " = 0 AND (cn."
                + DBHelper.CN_SELFTAG + " = ? OR cn." + DBHelper.CN_TAGGEDID + " = ? OR cn." + DBHelper.CN_LINKBOOKID
                + " = ? OR cn." + DBHelper.CN_NUMBER + " IN (SELECT " + DBHelper.CNSERVICE_NUMBER + " FROM "
                + DBHelper.TBL_CNSERVICE + " WHERE " + DBHelper.CNSERVICE_SID + " = ?)) GROUP BY c." + DBHelper.CONTACT_ID
                + " ORDER BY name COLLATE NOCASE", id, id, id, id, id);
        while (c.moveToNext()) {
            ContactInfo in = new ContactInfo();
            in.setID(c.getInt(0));
            in.setName(c.getString(1));
            in.setNumber(c.getString(2));
            in.setIsUser(c.getInt(3) == 1);
            in.setIsPrimary(c.getInt(4) == 1);
            in.setAvgRate(c.isNull(5) ? "" : c.getString(5));
            mine.add(in);
        }
        c.close();
        DbManager.getInstance().closeDatabase();
    }

    /** The network's results SearchContactAsyncTask stored for the service. */
    private void loadNetwork() {
        network.clear();
        DbManager.getInstance().openDatabase();
        Cursor c = DbManager.getInstance().getDetails("SELECT " + DBHelper.CN_NUMBER + ", " + DBHelper.SERVICE_TCOUNT + ", "
                + DBHelper.SERVICE_RCOUNT + " FROM " + DBHelper.TBL_SERVICE_RESULT + " WHERE " + DBHelper.SERVICE_ID
                + " = ? ORDER BY " + DBHelper.SERVICE_TCOUNT + " DESC", String.valueOf(sInfo.getID()));
        while (c.moveToNext()) {
            ContactInfo in = new ContactInfo();
            in.setNumber(c.getString(0));
            in.setTotalCount(c.getInt(1));
            in.setRateCount(c.getInt(2));
            in.setServiceName(sInfo.getName());
            network.add(in);
        }
        c.close();
        DbManager.getInstance().closeDatabase();
        show();
    }

    private ArrayList<ContactInfo> shown() {
        return current == 0 ? mine : current == 1 ? network : adv;
    }

    private void show() {
        if (getActivity() == null) {
            return;
        }
        switchView.setContact(mine.size());
        switchView.setNetwork(network.size());
        switchView.setAdv(adv.size());
        list.setAdapter(new SearchListAdapter(getActivity(), R.layout.list_row, shown(), current));
        txtMsg.setVisibility(shown().isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Sets the switch to the list shown. */
    private void position() {
        if (current == 0) {
            switchView.left();
        } else if (current == 1) {
            switchView.center();
        } else {
            switchView.right();
        }
    }

    @Override
    public void onToggle(int position) {
        current = position;
        position();
        show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactInfo in = shown().get(position);
        if (current == 0) {
            startActivity(new Intent(getActivity(), ContactDetailActivity.class).putExtra("DAO", in));
        } else if (current == 2) {
            startActivity(new Intent(getActivity(), AdvertiseProfileActivity.class).putExtra("DAO", in));
        }
    }

    @Override
    public void onLeftClick(View v) {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onRightClick(View v) {
        startActivity(new Intent(getActivity(), MapActivity.class).putExtra("service", sInfo).putExtra("DAO", adv)
                .putExtra("lat", lat).putExtra("lng", lng).putExtra("address", address));
    }
}

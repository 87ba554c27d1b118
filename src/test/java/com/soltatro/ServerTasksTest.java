package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soltatro.asynctask.FavAsyncTask;
import com.soltatro.asynctask.LiveSearchAsyncTask;
import com.soltatro.dao.ServiceInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ServerTasksTest extends AppTest {

    @Test
    public void favouriteIsAddedAndRemovedOnTheServer() throws Exception {
        com.soltatro.stub.StubServer.User user = signIn("91", "9876543210");
        ServiceInfo plumber = new ServiceInfo();
        plumber.setID(1);
        final List<Boolean> results = new ArrayList<Boolean>();
        FavAsyncTask.onTask listener = new FavAsyncTask.onTask() {
            @Override
            public void onComplete(Boolean val, ServiceInfo service, int servicePos, int rowPosition, String message) {
                results.add(val);
            }
        };
        new FavAsyncTask(ctx, plumber, "add", listener, 0, 0, false).execute();
        waitFor(() -> results.size() == 1);
        assertTrue(results.get(0));
        assertTrue(user.favourites.contains(1));
        new FavAsyncTask(ctx, plumber, "delete", listener, 0, 0, false).execute();
        waitFor(() -> results.size() == 2);
        assertFalse(user.favourites.contains(1));
    }

    @Test
    public void liveSearchAnswersMatchingServices() throws Exception {
        signIn("91", "9876543210");
        final List<ArrayList<ServiceInfo>> found = new ArrayList<ArrayList<ServiceInfo>>();
        new LiveSearchAsyncTask(ctx, (val, arr) -> found.add(arr), "elec").execute();
        waitFor(() -> found.size() == 1);
        assertEquals(1, found.get(0).size());
        assertEquals("Electrician", found.get(0).get(0).getName());
        assertEquals(2, found.get(0).get(0).getID());
    }
}

package com.soltatro;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.FilterQueryProvider;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soltatro.adapter.InviteAdapter;
import com.soltatro.asynctask.FavAsyncTask;
import com.soltatro.asynctask.ShareSocialAsyncTask;
import com.soltatro.dao.ContactInfo;
import com.soltatro.db.DbManager;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.ui.CustomSearchView;
import com.soltatro.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Invite screen. It lists contacts that have no subscriber number and sends SMS invites to the
 * chosen ones. It can also share an app link on Twitter or Facebook.
 */
public class InviteActivity extends AppCompatActivity implements CustomHeaderView.OnHeaderClick
{
	
	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter<InviteAdapter.ViewHolder> mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private CustomSearchView searchView;
	private Cursor curs;
	private Tracker mTracker;
	
	private CheckedTextView chkAll;
	private RelativeLayout relPost, relTweet;
	private String lastSearch = "";
	private CustomHeaderView headerView;
	private Boolean isSearch = false, flag = false;
	
	private CallbackManager callbackManager;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		
		// Opened here and closed in onDestroy, so each open is paired with one close for the life
		// of the activity.
		DbManager.getInstance().openDatabase();
		
		// Get tracker.
		MySingleton application = (MySingleton) getApplication();
		mTracker = application.getDefaultTracker();
		
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		// The login callback must be registered before any login starts. Otherwise ShareOnFb's
		// login result would reach no one.
		LoginManager.getInstance().registerCallback(callbackManager, callBack);
		
		setupView();
	}
	
	private void setupView()
	{
		mTracker.setScreenName("Screen- Invite Contacts");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		chkAll = (CheckedTextView) findViewById(R.id.chkAll);
		searchView = (CustomSearchView) findViewById(R.id.searchView);
		headerView = (CustomHeaderView) findViewById(R.id.headerView);
		
		relPost = (RelativeLayout) findViewById(R.id.relFb);
		relTweet = (RelativeLayout) findViewById(R.id.relTweet);
		mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		
		mRecyclerView.setHasFixedSize(true);
		
		headerView.setTitle("Invite Contacts");
		headerView.setLeft("Cancel");
		headerView.setRight("Send");
		headerView.setListener(this);
		
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		// Runs before the adapter exists. On this first call it only fills curs, which the
		// constructor below takes.
		setCursor();
		// The adapter is built once and reused afterwards, so its selection state is not lost.
		if (mAdapter == null)
		{
			mAdapter = new InviteAdapter(this, curs);
			if (mRecyclerView != null)
			{
				mRecyclerView.setAdapter(mAdapter);
			}
		}
		
		else
		{
			if (mRecyclerView.getAdapter() == null)
			{
				mRecyclerView.setAdapter(mAdapter);
			}
		}
		
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		
		if (mAdapter != null)
		{
			((InviteAdapter) mAdapter).setFilterQueryProvider(new FilterQueryProvider()
			{
				@Override
				public Cursor runQuery(CharSequence charSequence)
				{
					Cursor c = null;
					try
					{
						// Escape single quotes so the search text stays inside the SQL literal
						String search = String.valueOf(charSequence).replace("'", "''");
						// This uses the same columns and exclusions as setCursor, plus a name
						// filter. The two LIKE clauses match a name that starts with the text, or
						// any later word that starts with it. For example, "an" matches "Anna Lee"
						// and "Mary Ann". A contact is left out if any of its numbers belongs to a
						// subscriber.
						String query = "SELECT contactsNumber.id,trim ( trim(firstName) || ' ' " + " || trim(lastName)) as name ,contactnumber,displaycontactnumber,isContactHidden  FROM contactsNumber left join contacts on contacts.contactid=contactsnumber.contactid where contacts.contactId not in ( Select contactId from contactsNumber where isSubscribers='1' ) and contacts.isDeleted='0' and (name like '" + search + "%' or name like '% " + search + "%')  order by name collate nocase";
						c = DbManager.getInstance().getDetails(query);
						
					}
					
					catch (Exception ex)
					{
					}
					// If the query throws, this returns null.
					return c;
				}
			});
		}
		
		chkAll.setVisibility(View.GONE);
		chkAll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				chkAll.toggle();
				if (chkAll.isChecked())
				{
					
				}
			}
		});
		searchView.setHint("Enter name");
		searchView.setOnExpandListener(expandListenr);
		
		relTweet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String msg = "Help me to find reputed service providers. SoltaTro is our contacts contact network, Join now " + AppUtils.getAppUrl(InviteActivity.this);
				
				startActivity(new Intent(InviteActivity.this, Tweet.class).putExtra("MSG", msg));
			}
		});
		
		relPost.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (AppUtils.checkInternetConnection(InviteActivity.this))
					ShareOnFb();
				else
					AppUtils.noInternetDialog(InviteActivity.this);
			}
		});
		
	}
	
	private void setCursor()
	{
		try
		{
			// Full unfiltered list, sorted by name without regard to case.
			String query = "SELECT contactsNumber.id, trim( trim(firstName) || ' ' " + " || trim(lastName)) as name ,contactnumber,displaycontactnumber,isContactHidden FROM contactsNumber left join contacts on contacts.contactid=contactsnumber.contactid where contacts.contactId not in ( Select contactId from contactsNumber where isSubscribers='1' ) and contacts.isDeleted='0'  order by name collate nocase";
			
			curs = DbManager.getInstance().getDetails(query);
		}
		
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Swaps the new result into the adapter, which replaces its old cursor.
		if (mAdapter != null)
		{
			((InviteAdapter) mAdapter).changeCursor(curs);
		}
	}
	
	CustomSearchView.onExpandListener expandListenr = new CustomSearchView.onExpandListener()
	{
		
		@Override
		public void onExpand()
		{
			chkAll.setVisibility(View.GONE);
			// The text listener is attached only while the search view is expanded, so typing is
			// ignored when it is collapsed.
			searchView.setOnQueryTextListener(textChangeListener);
			
		}
		
		@Override
		public void onCollapse()
		{
			// Collapsing the search brings back the full list.
			setCursor();
			chkAll.setVisibility(View.GONE);
			searchView.setOnQueryTextListener(null);
			
		}
	};
	
	CustomSearchView.OnQueryTextListener textChangeListener = new CustomSearchView.OnQueryTextListener()
	{
		@Override
		public void OnQueryTextChange(String newText)
		{
			// Repeated identical text is skipped so the same query is not run again.
			if (!lastSearch.equals(newText))
			{
				lastSearch = newText;
				// Text that is not empty is filtered through the FilterQueryProvider. Empty text
				// reloads the full list instead.
				if (newText.length() > 0)
				{
					if (mAdapter != null)
						((InviteAdapter) mAdapter).getFilter().filter(newText);
				}
				else
				{
					setCursor();
				}
			}
		}
	};
	
	/**
	 * On success this collapses the search, clears the selection, rebinds the current cursor and
	 * shows the returned message. On failure it does nothing.
	 */
	FavAsyncTask.onAsyncComplete listener = new FavAsyncTask.onAsyncComplete()
	{
		public void onComplete(Boolean val, int pos, String msg)
		{
			if (val)
			{
				if (searchView != null)
				{
					searchView.hideSearch();
				}
				((InviteAdapter) mAdapter).clearAll();
				if (mAdapter != null)
				{
					((InviteAdapter) mAdapter).changeCursor(curs);
				}
				AppUtils.openUtilityDialog(InviteActivity.this, msg);
			}
		}
	};
	
	private void getCheckedItem()
	{
		hideKeyboard(searchView);
		ArrayList<ContactInfo> selectedContacts = new ArrayList<ContactInfo>();
		
		// Selected contacts are keyed by Integer. They are added in HashMap key order, not in list
		// order.
		HashMap<Integer, ContactInfo> info = ((InviteAdapter) mAdapter).getSelectedItem();
		
		for (Integer val : info.keySet())
		{
			selectedContacts.add(info.get(val));
		}
		
		if (selectedContacts.size() <= 0)
			Toast.makeText(this, "Please select atleast one contact.", Toast.LENGTH_SHORT).show();
		else
		{
			if (AppUtils.checkInternetConnection(this))
				new ShareSocialAsyncTask(this, listener, selectedContacts, "", "sms", "invite", true).execute();
			else
				AppUtils.noInternetDialog(this);
		}
	}
	
	private void hideKeyboard(View v)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		DbManager.getInstance().closeDatabase();
		if (searchView != null)
			isSearch = searchView.isSearch();
		
	}
	
	@Override
	public void onLeftClick(View v)
	{
		onBackPressed();
	}
	
	@Override
	public void onRightClick(View v)
	{
		getCheckedItem();
	}
	
	@Override
	protected void onPause()
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// If no view has focus there is no token to hide, and the catch lets onPause still
			// reach super.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onPause();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// This forwards activity results to the Facebook SDK. Both the login and the share dialog
		// report back through this.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	private void ShareOnFb()
	{
		// With a current token the post goes out right away. Without one, login comes first.
		if (AccessToken.getCurrentAccessToken() != null)
		{
			doFbPost();
		}
		else
		{
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
			// The flag marks that the login was started for sharing. The login callback then
			// continues to the post.
			flag = true;
		}
	}
	
	private void doFbPost()
	{
		ShareDialog shareDialog = new ShareDialog(this);
		// Registers the share result handlers under request code 100.
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
		{
			@Override
			public void onSuccess(Sharer.Result result)
			{
				Toast.makeText(InviteActivity.this, "Posted Successfully.", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onCancel()
			{
				Toast.makeText(InviteActivity.this, "Facebook share cancelled.", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onError(FacebookException e)
			{
				Toast.makeText(InviteActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			}
		}, 100);
		// The dialog is shown only if link sharing is supported. If it is not, the tap has no
		// effect.
		if (ShareDialog.canShow(ShareLinkContent.class))
		{
			ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle("Help me to find reputed service providers").setContentDescription("SoltaTro is our contacts contact network, Join now").setContentUrl(Uri.parse(AppUtils.getAppUrl(this))).build();
			shareDialog.show(linkContent);
		}
	}
	
	FacebookCallback callBack = new FacebookCallback<LoginResult>()
	{
		@Override
		public void onSuccess(LoginResult loginResult)
		{
			// The post goes out only when the login was started by ShareOnFb. The flag is cleared
			// first so it posts once.
			if (flag)
			{
				flag = false;
				doFbPost();
			}
		}
		
		@Override
		public void onCancel()
		{
			Toast.makeText(InviteActivity.this, "Share Cancelled", Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onError(FacebookException e)
		{
			AppUtils.openUtilityDialog(InviteActivity.this, e.getLocalizedMessage());
		}
	};
}

/*
 * Shows a contact passed in by the caller and lets the user tick which of its phone numbers and
 * email addresses to share. The ticked values go as a JSON string to ShareSocialAsyncTask.
 * onCreate reads the contact, the recipient list and the TYPE and SHARETYPE extras, then builds
 * one checkable row per number and email. Each row's view tag holds its selection. Sending gathers
 * the ticked rows into JSON arrays held in fields. If the contact has a photo, UploadAsyncTask
 * first puts it on S3 and adds its URL; otherwise the image entry is empty. A successful share
 * opens a dialog that returns RESULT_OK and closes the screen.
 */
package com.soltatro;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soltatro.asynctask.FavAsyncTask;
import com.soltatro.asynctask.ShareSocialAsyncTask;
import com.soltatro.dao.ContactInfo;
import com.soltatro.dao.EmailInfo;
import com.soltatro.dao.NumberInfo;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.ui.MyCustomProgressDialog;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareContactActivity extends AppCompatActivity implements CustomHeaderView.OnHeaderClick
{
    private LayoutInflater inflater;
    private ImageView imgUser;
    private ContactInfo info;
    private String action;
    private String shareType;
    private CustomHeaderView headerView;
    private Bitmap bitmap;
    private LinearLayout emailLayout, phoneLayout;
    /**
     * Keys run 0..n-1 in the order of the contact's number list, which lets shareContact walk them
     * with get(i) up to size().
     */
    private SparseArray<View> listDataPhone;
    private SparseArray<View> listDataEmail;
    /**
     * Rebuilt on each send by shareContact and read later by UploadAsyncTask.onPostExecute, so the
     * upload path finishes with the selection made when it was started.
     */
    private JSONArray phoneJsonArray;
    private JSONArray emailJsonArray;
    private JSONObject shareContactJson;
    private boolean phoneSelected, emailSelected;
    private Tracker mTracker;
    /**
     * Passed unchanged to ShareSocialAsyncTask as the recipients of the share.
     */
    private ArrayList<ContactInfo> infoList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_contact_layout);

        MySingleton application = (MySingleton) getApplication();
        mTracker = application.getDefaultTracker();

        // Without a USER extra, info stays null and setUpView is skipped, so no rows are built and
        // the header listener is never set.
        if(getIntent() != null && getIntent().hasExtra("USER"))
        {
            info = (ContactInfo) getIntent().getSerializableExtra("USER");
            infoList = (ArrayList) getIntent().getSerializableExtra("DAO");
            action = getIntent().getStringExtra("TYPE");
            shareType = getIntent().getStringExtra("SHARETYPE");

        }
        // Must be set before setUpView, because addViewPhone and addViewEmail inflate every row
        // with it.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(info != null)
        {
            setUpView();
        }
    }

    private void setUpView()
    {
        mTracker.setScreenName("Screen- Share Contact");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        headerView = (CustomHeaderView) findViewById(R.id.headerView);
        headerView.setTitle("Share Contact");
        headerView.setLeft("Cancel");
        headerView.setRight("Send");
        listDataPhone = new SparseArray<>();
        listDataEmail = new SparseArray<>();

        imgUser = (ImageView) findViewById(R.id.contactimage);
        TextView tv = (TextView) findViewById(R.id.name);
        // Uses the first phone number when there is no name; if both are missing, the view keeps
        // its layout text.
        if(info.getName() != null && !info.getName().isEmpty())
        {
            tv.setText(info.getName());
        }
        else if (info.getInfo() != null && !info.getInfo().isEmpty())
        {
            tv.setText(info.getInfo().get(0).getNumber());
        }
        // Tapping the name runs the same share as Send, but without the connectivity check that
        // onRightClick does.
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareContact();
            }
        });
        phoneLayout = (LinearLayout) findViewById(R.id.mobile_contact);
        emailLayout = (LinearLayout) findViewById(R.id.email_contact);
        // The counter is both the SparseArray key and the position captured by the row's click
        // listener, so the listener always updates its own row.
        int count = 0;
        if(info.getInfo() != null)
        {

            for (NumberInfo in : info.getInfo())
            {
                final View v = addViewPhone(in.getNumber(), count);
                listDataPhone.put(count, v);
                phoneLayout.addView(v);
                count++;
            }
        }
        int emailCount = 0;
        if(info.getEmailInfo() != null)
        {

            for (EmailInfo s : info.getEmailInfo())
            {
                final View v = addViewEmail(s.getEmail(), emailCount);
                listDataEmail.put(emailCount, v);
                emailLayout.addView(v);
                emailCount++;
            }
        }

        // The unclipped bitmap stays in the field so that shareContact knows to upload it; only
        // the circular copy is displayed.
        bitmap = openPhoto(info.getID());
        if(bitmap != null)
            imgUser.setImageBitmap(getClipped(bitmap));
        headerView.setListener(this);
    }

    private String url = "";
    /**
     * The inflated row starts with no tag, and shareContact treats a null tag as not selected, so
     * only rows the user has tapped can be sent. position is the row's key in listDataEmail.
     */
    private View addViewEmail(String text, final int position)
    {
        final View v = inflater.inflate(R.layout.share_item_email, null);
        CheckedTextView txtName = (CheckedTextView) v.findViewById(R.id.contactname);
        txtName.setText(text);

        // The row's tag records whether this entry is selected for sharing
        txtName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((CheckedTextView) v).toggle();
                // toggle runs before the check, so isChecked gives the new state. A first tap on
                // an unchecked row sets the tag to true, and a second tap sets it to false.
                if (((CheckedTextView) v).isChecked())
                {
                    listDataEmail.get(position).setTag(true);
                }
                else
                {
                    listDataEmail.get(position).setTag(false);
                }
            }
        });
        return v;
    }

    /**
     * Same row layout and tag handling as email rows, but keyed into listDataPhone.
     */
    private View addViewPhone(String text, final int position)
    {
        final View v = inflater.inflate(R.layout.share_item_email, null);
        CheckedTextView txtName = (CheckedTextView) v.findViewById(R.id.contactname);
        txtName.setText(text);

        txtName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((CheckedTextView) v).toggle();
                if (((CheckedTextView) v).isChecked())
                {
                    listDataPhone.get(position).setTag(true);
                }
                else
                {
                    listDataPhone.get(position).setTag(false);
                }
            }
        });
        return v;
    }

    private void shareContact()
    {
        phoneSelected = false;
        emailSelected = false;

        // A new object is needed on every call, because accumulate on an existing key would turn
        // the value into an array instead of replacing it.
        shareContactJson = new JSONObject();
        phoneJsonArray = new JSONArray();
        emailJsonArray = new JSONArray();

        // Reads rows in key order, so the JSON array keeps the order the numbers were shown in.
        for (int i = 0; i < listDataPhone.size(); i++)
        {
            View v = listDataPhone.get(i);
            CheckedTextView value = (CheckedTextView) v.findViewById(R.id.contactname);
            // The tag is a Boolean only after a tap. The row's CheckedTextView text becomes one
            // string entry.
            if (v != null && v.getTag() != null && ((Boolean) v.getTag()))
            {
                phoneSelected = true;
                phoneJsonArray.put(value.getText().toString());
            }
        }

        for (int i = 0; i < listDataEmail.size(); i++)
        {
            View v = listDataEmail.get(i);
            CheckedTextView value = (CheckedTextView) v.findViewById(R.id.contactname);
            if (v != null && v.getTag() != null && ((Boolean) v.getTag()))
            {
                emailSelected = true;
                emailJsonArray.put(value.getText().toString());
            }
        }

        // At least one phone or email entry is required; otherwise only a toast is shown and
        // nothing is sent.
        if (!phoneSelected && !emailSelected)
        {
            Toast.makeText(this, "You must select atleast one contact details to share contact", Toast.LENGTH_LONG).show();
        }
        else
        {
            // A random UUID name serves as both the temp file name and the S3 object key, so
            // repeated shares do not share a key.
            if (bitmap != null)
            {
                // The photo is uploaded first; sharing continues once the upload finishes
                String fileName = UUID.randomUUID().toString() + ".jpg";
                (new UploadAsyncTask(this, bitmap, AppUtils.REGION, "linkladderimages", fileName)).execute();
            }
            else
            {
                try
                {
                    // With no photo, image is sent as an empty string under the same four keys as
                    // the upload path.
                    shareContactJson.accumulate("name", info.getName());
                    shareContactJson.accumulate("image", "");
                    shareContactJson.accumulate("phoneNumber", phoneJsonArray);
                    shareContactJson.accumulate("emails", emailJsonArray);

                    new ShareSocialAsyncTask(this, listener, infoList, shareContactJson.toString(), shareType, action, true).execute();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only a true result opens the closing dialog. On false nothing happens here and the user
     * stays on this screen.
     */
    FavAsyncTask.onAsyncComplete listener = new FavAsyncTask.onAsyncComplete()
    {
        @Override
        public void onComplete(Boolean val, int pos, String msg)
        {
            if (val)
            {
                openUtilityDialog(ShareContactActivity.this, msg);
            }
        }
    };


    /**
     * The dialog cannot be cancelled, so Ok is the only way out. It sets RESULT_OK with an empty
     * intent and finishes the activity.
     */
    public void openUtilityDialog(Context ctx, String messageID)
    {

        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        dialog.setMessage(messageID);
        dialog.setCancelable(false);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
                dialog.dismiss();
            }


        });
        dialog.show();
    }

    /**
     * Queries the contact's photo sub-directory for the PHOTO blob and decodes the first row. It
     * returns null when there is no cursor, no row or a null blob. The finally block closes the
     * cursor even on the early return.
     */
    public Bitmap openPhoto(long contactId)
    {
        Bitmap bitmap = null;
        Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = this.getContentResolver().query(photoUri, new String[]
                {
                        ContactsContract.Contacts.Photo.PHOTO
                }, null, null, null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    byte[] data = cursor.getBlob(0);
                    if (data != null)
                    {
                        return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                    }
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return bitmap;
    }

    // Crops the bitmap to a circle
    public Bitmap getClipped(Bitmap paramBitmap)
    {
        Bitmap localBitmap;
        if (paramBitmap == null)
        {
            localBitmap = null;
        }
        else
        {
            // ARGB_8888 keeps an alpha channel, which lets the area outside the circle stay
            // transparent.
            localBitmap = Bitmap.createBitmap(paramBitmap.getWidth(), paramBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas localCanvas = new Canvas(localBitmap);
            Paint localPaint = new Paint();
            Rect localRect = new Rect(0, 0, paramBitmap.getWidth(), paramBitmap.getHeight());
            localPaint.setAntiAlias(true);
            // Clears to transparent and draws an opaque circle whose diameter is the shorter side.
            // SRC_IN then keeps source pixels only where the circle is. For example, 200x100 gives
            // radius 50 centred at (100,50), with transparent ends.
            localCanvas.drawARGB(0, 0, 0, 0);
            localCanvas.drawCircle(paramBitmap.getWidth() / 2, paramBitmap.getHeight() / 2, Math.min(paramBitmap.getWidth(), paramBitmap.getHeight()) / 2, localPaint);
            localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            localCanvas.drawBitmap(paramBitmap, localRect, localRect, localPaint);
        }

        return localBitmap;
    }

    @Override
    public void onLeftClick(View v)
    {
        // Cancel behaves exactly like the back key.
        onBackPressed();
    }

    @Override
    public void onRightClick(View v)
    {
        // Send shares only when a connection is present; otherwise it shows the no-internet
        // dialog.
        if (AppUtils.checkInternetConnection(this))
        {
            shareContact();
        }
        else
        {
            AppUtils.noInternetDialog(this);
        }
    }

    /**
     * An inner class, so it reads and completes the outer activity's JSON fields and listener. It
     * shows a blocking progress dialog, fetches upload settings, writes the photo to a temp JPEG,
     * uploads it, and on success sends the share.
     */
    public class UploadAsyncTask extends AsyncTask<Void, Void, Boolean>
    {

        String region;
        AmazonS3Client s3Client;
        String fileName;
        private Context ctx;
        private MyCustomProgressDialog pd;
        Bitmap photo;
        String bucket;

        /**
         * The region and bucket given here are defaults, replaced when the server settings are
         * fetched.
         */
        public UploadAsyncTask(Context _ctx, Bitmap photo, String region, String bucket, String fileName)
        {
            this.ctx = _ctx;
            this.photo = photo;
            this.bucket = bucket;
            this.fileName = fileName;
            this.region = region;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {

            // Fetches the bucket, region and temporary credentials from the server
            try
            {
                String result = ServerConnections.getS3(AppUtils.getDeviceToken(ctx), AppPreferences.getphone(ctx));
                JSONObject obj = new JSONObject(result).getJSONObject("payload");
                bucket = obj.getString("soltaTroImagesBucket");
                // The keys are kept in static AppUtils fields, which uploaddata reads to build the
                // S3 client.
                AppUtils.MY_ACCESS_KEY_ID = obj.getString("AccessKeyId");
                AppUtils.MY_SECRET_KEY = obj.getString("SecretAccessKey");
                region = obj.getString("S3Reason");

            }
            catch (Exception e)
            {
                // If fetching or parsing fails, the constructor's bucket and region remain and the
                // upload uses whatever keys AppUtils already holds.
                e.printStackTrace();
            }

            return uploaddata();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);

            if (result)
            {
                try
                {
                    shareContactJson.accumulate("name", info.getName());
                    shareContactJson.accumulate("image", "https://s3-" + region + ".amazonaws.com/" + bucket + "/" + fileName);
                    shareContactJson.accumulate("phoneNumber", phoneJsonArray);
                    shareContactJson.accumulate("emails", emailJsonArray);

                    new ShareSocialAsyncTask(ShareContactActivity.this, listener, infoList, shareContactJson.toString(), shareType, action, true).execute();
                }
                catch (Exception e)
                {
                }
            }
            else
            {
                // On failure a generic dialog is shown and the screen stays open for another try.
                AppUtils.openUtilityDialog(ctx, "Sorry !! \nIt seems like we have encountered a temporary glitch. Please try again later.");
            }
            // The progress dialog is closed in both branches, after the share task has been
            // started.
            if (pd != null && pd.isShowing())
            {
                pd.dismiss();
            }

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd = new MyCustomProgressDialog(ctx);
            pd.setCancelable(false);
            pd.show();
        }

        /**
         * Returns false when photo is null or an S3 call throws. Failures while writing the temp
         * file are only logged, so the upload is still attempted.
         */
        private Boolean uploaddata()
        {
            boolean b = false;
            String strMyImagePath = "";
            if (photo != null)
            {
                File mFolder = new File(AppUtils.SOLTATRO_DIR + "/temp");
                if (!mFolder.exists())
                {
                    mFolder.mkdirs();
                }

                File f = new File(mFolder.getAbsolutePath(), fileName);
                strMyImagePath = f.getAbsolutePath();

                try
                {

                    FileOutputStream fos = new FileOutputStream(f);
                    // Quality 100 means the JPEG gets the least compression, at the cost of size.
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();

                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }


                try
                {
                    s3Client = new AmazonS3Client(new BasicAWSCredentials(AppUtils.MY_ACCESS_KEY_ID, AppUtils.MY_SECRET_KEY));
                    ServerConnections.useS3(s3Client);

                    PutObjectRequest por = new PutObjectRequest(bucket, fileName, new java.io.File(
                            strMyImagePath));
                    // PublicRead lets the URL placed in the shared JSON be opened without
                    // credentials.
                    por.setCannedAcl(CannedAccessControlList.PublicRead);

                    s3Client.putObject(por);

                    TransferManager manager = new TransferManager(s3Client);
                    Upload upload = manager.upload(por);

                    while (!upload.isDone())
                    {
                    }
                    // Reached only if the put and the transfer both complete without throwing.
                    b = true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
            return b;
        }

    }

    @Override
    protected void onPause()
    {
        try
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null; the resulting exception is caught and logged, so
            // pausing still proceeds.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onPause();
    }
}

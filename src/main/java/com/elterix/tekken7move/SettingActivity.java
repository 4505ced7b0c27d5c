/*
 * Shows a settings screen: it reads labels, filter choices, toggle states and languages from two
 * DbAdapter databases, binds them to views, and buys or restores three in-app features through
 * IabHelper. onCreate builds the billing helper and derives a purchase payload for each feature
 * from the first Google account. It then calls Initilization for the labels, the highlight spinner
 * and the purchase rows, and populateFields for the toggles and the language spinner. Clicks on
 * rows 10 to 14 open the update screen, start a purchase or query the inventory, and the billing
 * listeners verify payloads before recording ownership through UntilHelper.writeFeatureBuyitem.
 * Choosing another language replaces the Tekken database file and reruns Initilization, and
 * onPause writes toggle and language state back.
 */
package com.elterix.tekken7move;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elterix.tekken7move.util.IabHelper;
import com.elterix.tekken7move.util.IabResult;
import com.elterix.tekken7move.util.Inventory;
import com.elterix.tekken7move.util.Purchase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity {

    /**
     * Adapter over the "Tekken" database, which holds the labels, move filters and saved
     * show-move/show-video config. It is opened in Initilization, closed in onStop and reopened in
     * onRestart.
     */
    private DbAdapter mDbHelper;
    /**
     * Adapter over the "AppSetting" database, which holds the language table. It is opened and
     * closed together with mDbHelper, and Initilization closes both whenever mDbHelper already
     * exists.
     */
    private DbAdapter mDbHelper2;
    private ToggleButton mshowmovetoggle;
    private ToggleButton mshowvidetoggle;
    private Spinner highlightSpinner;
    private Spinner LangSpinner;
    /**
     * SearchValue strings from the move filter table, kept at the same index as the highlight
     * spinner's display items, so spinner position n maps to filterList.get(n).
     */
    private List<String> filterList;
    /**
     * Languages in the order of the AppSetting rows, at the same positions as the language spinner
     * entries. The spinner listener edits their isUsing flags and saveState writes them back.
     */
    private List<Lang> langList;
    /**
     * The language currently marked in use; the spinner listener compares the chosen entry against
     * it before swapping database files.
     */
    private Lang Usinglang;

    Context mContext;

    /**
     * Set to null in onDestroy. Every billing listener checks for null first, so a callback that
     * arrives after the activity is gone returns without touching views or storage.
     */
    IabHelper mHelper;
    static final String SKU_removeAds = "removeads";
    static final String SKU_videoFeature = "videofeature";
    static final String SKU_frameData = "framedata";
    /**
     * Request code passed to launchPurchaseFlow; onActivityResult hands results to mHelper, which
     * recognises its own request.
     */
    static final int RC_REQUEST = 10001;
    /**
     * These stay empty until onCreate finds a Google account, and verifyDeveloperPayload refuses
     * any match against an empty payload.
     */
    String payload_removeAds = "";
    String payload_videoFeature = "";
    String payload_frameData = "";
    /**
     * Set by the row click: 1, 2 or 3 for the feature being bought and -1 for a restore.
     */
    int purchaseMark = -1;
    /**
     * Opened in onCreate; the language listener reads a key named after each database file from it
     * to choose between a cached download and the DB/ copy.
     */
    SecurePreferences spObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        mContext = this;

        // The query result only feeds a log line; billing setup below goes ahead whether or not a
        // billing service was found.
        List<ResolveInfo> list = getPackageManager().queryIntentServices
                (new Intent("com.android.vending.billing.InAppBillingService.BIND")
                        .setPackage("com.android.vending"), 0);

        if (list != null && !list.isEmpty()) {
            // service available to handle that Intent
            Log.v("intentService ", "not empty");
        }

        // public key used to verify purchase signatures
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // Success only logs. No inventory query starts here, so stored ownership is refreshed
            // only by the restore row or the already-owned purchase path.
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    UntilHelper.popUpAlert(SettingActivity.this, "In app Billing error", "Problem setting:" + result.getMessage());
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;
                Log.d("setting bill object", "Setup successful. Querying inventory.");
            }
        });


        // Derive the purchase payloads from the first Google account name
        Log.v("start get account", "1");
        // Only the first Google account is used. Each payload is the decimal text of
        // String.hashCode of the account name plus a fixed suffix, so the same account always
        // yields the same three payloads and verifyDeveloperPayload can check a returned purchase
        // against them. The frame payload uses the suffix "frameFeature" while its SKU is
        // "framedata"; payload and SKU are matched separately.
        Account[] acArray = AccountManager.get(this).getAccountsByType("com.google");
        if (acArray.length > 0) {
            Account tempAC = acArray[0];
            int hashTest = (tempAC.name + "removeAds").hashCode();
            payload_removeAds = hashTest + "";
            hashTest = (tempAC.name + "videoFeature").hashCode();
            payload_videoFeature = hashTest + "";
            hashTest = (tempAC.name + "frameFeature").hashCode();
            payload_frameData = hashTest + "";
        } else {
            // With no account all three payloads stay "". Every purchase then fails verification,
            // and a restore writes 0 for all three features.
            Log.v("no google account", "");
        }

        spObject = new SecurePreferences(this, "tekken7move", "downloadInfo", true);

        UntilHelper.AssignPackageInfo(this);
        // Any exception while reading the databases or binding views restarts the launch activity
        // instead of showing a half-built screen. populateFields runs again from onResume right
        // after onCreate.
        try {
            Initilization();
            populateFields();
        } catch (Exception e) {
            restartFirstActivity();
        }

        Log.v("on create fin", "");
    }

    //Listener to return
    IabHelper.QueryInventoryFinishedListener mConsumeInventoryL
            = new IabHelper.QueryInventoryFinishedListener() {
        // For each of the three SKUs whose purchase verifies, starts an asynchronous consume and
        // at once writes state 0 for that feature (1 remove ads, 2 video, 3 frame data), before
        // mConsumeFinishListener reports the result. SKUs that fail verification are left as
        // stored.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {


            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                UntilHelper.popUpAlert(SettingActivity.this, "In App Billing Error", result.getMessage());
                return;
            }
            Log.v("ConsumeInventoryFinishedListener", "succ");

            //Find item
            Purchase purchaseOJ = inventory.getPurchase(SKU_removeAds);
            Boolean removeADpurchased = verifyDeveloperPayload(purchaseOJ);
            if (removeADpurchased) {
                mHelper.consumeAsync(purchaseOJ, mConsumeFinishListener);
                UntilHelper.writeFeatureBuyitem(mContext, 1, 0);
            }

            purchaseOJ = inventory.getPurchase(SKU_videoFeature);
            Boolean Videopurchased = verifyDeveloperPayload(purchaseOJ);
            if (Videopurchased) {
                mHelper.consumeAsync(purchaseOJ, mConsumeFinishListener);
                UntilHelper.writeFeatureBuyitem(mContext, 2, 0);
            }

            purchaseOJ = inventory.getPurchase(SKU_frameData);
            Boolean frameDataPurchased = verifyDeveloperPayload(purchaseOJ);
            if (frameDataPurchased) {
                mHelper.consumeAsync(purchaseOJ, mConsumeFinishListener);
                UntilHelper.writeFeatureBuyitem(mContext, 3, 0);
            }
        }
    };

    //Listener to return
    IabHelper.OnConsumeFinishedListener mConsumeFinishListener =
            new IabHelper.OnConsumeFinishedListener() {
                // Only logs the consume response; the caller has already written the feature
                // state.
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    // if we were disposed of in the meantime, quit.
                    if (mHelper == null) return;

                    Log.v("comsune result " + result.getResponse(), result.getMessage());
                }
            };
    //Listener to return
    IabHelper.QueryInventoryFinishedListener mGotInventoryL
            = new IabHelper.QueryInventoryFinishedListener() {
        // Restore path: each of the three features is written as 1 if its purchase verifies and 0
        // otherwise. A restore therefore also clears a feature whose purchase is absent or carries
        // another account's payload.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {


            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                UntilHelper.popUpAlert(SettingActivity.this, "In App Billing Error", result.getMessage());
                return;
            }
            Log.v("QueryInventoryFinishedListener", "succ");

            //Find item
            Purchase purchaseOJ = inventory.getPurchase(SKU_removeAds);
            Boolean removeADpurchased = verifyDeveloperPayload(purchaseOJ);
            if (removeADpurchased) {

                UntilHelper.writeFeatureBuyitem(mContext, 1, 1);
            } else {
                UntilHelper.writeFeatureBuyitem(mContext, 1, 0);
            }

            purchaseOJ = inventory.getPurchase(SKU_videoFeature);
            Boolean Videopurchased = verifyDeveloperPayload(purchaseOJ);
            if (Videopurchased) {
                UntilHelper.writeFeatureBuyitem(mContext, 2, 1);
            } else {
                UntilHelper.writeFeatureBuyitem(mContext, 2, 0);
            }

            purchaseOJ = inventory.getPurchase(SKU_frameData);
            Boolean frameDataPurchased = verifyDeveloperPayload(purchaseOJ);
            if (frameDataPurchased) {
                UntilHelper.writeFeatureBuyitem(mContext, 3, 1);
            } else {
                UntilHelper.writeFeatureBuyitem(mContext, 3, 0);
            }
        }
    };


    // handles the purchase result and checks the payload
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedL
            = new IabHelper.OnIabPurchaseFinishedListener() {
        // A plain failure shows an alert and stops. The already-owned response is let through and
        // leads to a full inventory restore via mGotInventoryL. A success must pass
        // verifyDeveloperPayload before the bought SKU's feature is written as 1.
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            boolean hasErrorAndTreatAsOK = false;// result is an error only because the item is already owned
            Log.d("purchased fin", "result:" + result + " ,purchase" + info);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.v("purchase response", result.getResponse() + "");
                //If error code is already purchased
                if (result.getResponse() == 7) {
                    hasErrorAndTreatAsOK = true;

                }
                else {
                    UntilHelper.popUpAlert(SettingActivity.this, "purchaseing Error", result.getMessage());
                    return;
                }
            }
            // verifyDeveloperPayload returns false for a null purchase. On the already-owned path
            // this condition is still false because of the flag, so control reaches the restore
            // branch.
            if (!verifyDeveloperPayload(info) && !hasErrorAndTreatAsOK) {
                UntilHelper.popUpAlert(SettingActivity.this, "purchaseing Error", "Verify error");
                return;
            }
            if (!hasErrorAndTreatAsOK) {
                UntilHelper.popUpAlert(SettingActivity.this, "purchase Issue", "Thanks for purchase./この度は、本製品をご購入頂き誠にありがとうございます.");
                // The SKU picks the feature number. A SKU outside the three writes nothing,
                // although the thanks alert has already been shown.
                if (info.getSku().equals(SKU_removeAds)) {
                    UntilHelper.writeFeatureBuyitem(mContext, 1, 1);
                } else if (info.getSku().equals(SKU_videoFeature)) {
                    UntilHelper.writeFeatureBuyitem(mContext, 2, 1);
                } else if (info.getSku().equals(SKU_frameData)) {
                    UntilHelper.writeFeatureBuyitem(mContext, 3, 1);
                }
            }
            else{
                UntilHelper.popUpAlert(SettingActivity.this, "purchase Issue", "Already purchased, Now restore/すでに購入,以前の購入を復元する");
                // The inventory query rewrites all three feature states from what the store
                // reports.
                mHelper.queryInventoryAsync(mGotInventoryL);
            }

        }

    };

    /**
     * Returns true only when the purchase's SKU and developer payload both belong to the same one
     * of the three features and that payload is non-empty. For example, the video SKU returned
     * with payload_removeAds fails every branch, because each branch checks payload and SKU of one
     * feature together. A null purchase yields false.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        boolean result = false;
        if (p != null) {
            String itemID = p.getSku();
            String payload = p.getDeveloperPayload();
            Log.v("trace Payload=" + payload, "sku=" + itemID);
            // The empty check means that when no account was found, a purchase carrying an empty
            // payload cannot match.
            if (payload.equals(payload_removeAds) && itemID.equals(SKU_removeAds) && !payload_removeAds.equals(""))
                result = true;
            else if (payload.equals(payload_videoFeature) && itemID.equals(SKU_videoFeature) && !payload_videoFeature.equals(""))
                result = true;
            else if (payload.equals(payload_frameData) && itemID.equals(SKU_frameData) && !payload_frameData.equals(""))
                result = true;
        }
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns false for requests it did not start, and only those reach
        // the superclass.
        if (mHelper != null) {
            // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.i("return", "onActivityResult handled by IABUtil.");
            }
        }
    }


    /**
     * Runs from onCreate and again after each language swap. It closes any open adapters and opens
     * new ones so a freshly copied Tekken file is read, then reloads the labels and the filter
     * spinner and creates or renames the purchase rows.
     */
    private void Initilization() {
        if (mDbHelper != null) {
            mDbHelper.close();
            mDbHelper2.close();
        }
        mDbHelper = new DbAdapter(this, "Tekken");
        mDbHelper.open();
        mDbHelper2 = new DbAdapter(this, "AppSetting");
        mDbHelper2.open();

        // A label missing from the table stays "", leaving that view's text empty.
        String back = "", setting = "", highlight = "", showmove = "", showvideo = "";
        String how = "", exp = "", UpdateStr = "", RemoveADStr = "", VideoReferenceStr = "", FrameInfoStr = "";
        String RestorePurchaseStr = "";
        Cursor cur = mDbHelper.fetchAllSettingDisplay();
        // startManagingCursor is only used on Gingerbread and older; every cursor here is also
        // closed explicitly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD)
            startManagingCursor(cur);
        cur.moveToFirst();
        // Each row's SettingName picks the variable that receives its DisplayName. Unknown names
        // are skipped, and a repeated name keeps the last row's value.
        while (!cur.isAfterLast()) {
            if (cur.getString(cur.getColumnIndex("SettingName")).equals("Back"))
                back = cur.getString(cur.getColumnIndex("DisplayName"));
            else if (cur.getString(cur.getColumnIndex("SettingName")).equals("Setting"))
                setting = cur.getString(cur.getColumnIndex("DisplayName"));
            else if (cur.getString(cur.getColumnIndex("SettingName")).equals("HighLight"))
                highlight = cur.getString(cur.getColumnIndex("DisplayName"));
            else if (cur.getString(cur.getColumnIndex("SettingName")).equals("ShowMoveName"))
                showmove = cur.getString(cur.getColumnIndex("DisplayName"));
            else if (cur.getString(cur.getColumnIndex("SettingName")).equals("ShowVideoReference"))
                showvideo = cur.getString(cur.getColumnIndex("DisplayName"));
            else if (cur.getString(cur.getColumnIndex("SettingName")).equals("HowToUse"))
                how = cur.getString(cur.getColumnIndex("DisplayName"));
            else if (cur.getString(cur.getColumnIndex("SettingName")).equals("Explanation"))
                exp = cur.getString(cur.getColumnIndex("DisplayName"));
            else if (cur.getString(cur.getColumnIndex("SettingName")).equals("Update"))
                UpdateStr = cur.getString(cur.getColumnIndex("DisplayName"));
            else if (cur.getString(cur.getColumnIndex("SettingName")).equals("RemoveAD"))
                RemoveADStr = cur.getString(cur.getColumnIndex("DisplayName"));
            else if (cur.getString(cur.getColumnIndex("SettingName")).equals("VideoReference"))
                VideoReferenceStr = cur.getString(cur.getColumnIndex("DisplayName"));
            else if (cur.getString(cur.getColumnIndex("SettingName")).equals("FrameInfo"))
                FrameInfoStr = cur.getString(cur.getColumnIndex("DisplayName"));
            else if (cur.getString(cur.getColumnIndex("SettingName")).equals("RestorePurchase"))
                RestorePurchaseStr = cur.getString(cur.getColumnIndex("DisplayName"));

            cur.moveToNext();
        }
        cur.close();

        Button btn = (Button) findViewById(R.id.setting_back);
        btn.setText(back);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The back button only finishes the activity; onPause then saves the state.
                finish();

            }
        });

        TextView tv = (TextView) findViewById(R.id.setting_nametv);
        tv.setText(setting);

        TextView tv1 = (TextView) findViewById(R.id.setting_highlight);
        tv1.setText(highlight);

        TextView tv2 = (TextView) findViewById(R.id.setting_lang);
        // This label is fixed text, not read from the settings table.
        tv2.setText("Lang");

        TextView tv3 = (TextView) findViewById(R.id.setting_showmovetv);
        tv3.setText(showmove);

        TextView tv4 = (TextView) findViewById(R.id.setting_showvideotv);
        tv4.setText(showvideo);

        TextView tv5 = (TextView) findViewById(R.id.setting_howtousetv);
        tv5.setText(how);

        TextView tv6 = (TextView) findViewById(R.id.setting_explanationtv);
        tv6.setText(exp);

        List<String> itemStrings = new ArrayList<String>();
        // Rebuilt on every call so positions line up with the new adapter after a language swap.
        filterList = new ArrayList<String>();
        cur = mDbHelper.fetchAllMoveFilter();

        cur.moveToFirst();
        // Row order fills both lists, keeping each display value and search value at the same
        // index.
        while (!cur.isAfterLast()) {
            itemStrings.add(cur.getString(cur.getColumnIndex("DisplayValue")));
            filterList.add(cur.getString(cur.getColumnIndex("SearchValue")));
            cur.moveToNext();
        }
        cur.close();

        //initiate move filter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, R.layout.spinner_textview, itemStrings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        highlightSpinner = (Spinner) findViewById(R.id.setting_highlight_spinner);
        highlightSpinner.setAdapter(adapter);
        highlightSpinner.setOnItemSelectedListener(mItemSelectedListener);
        // Reselects the current Tekken.Usingfiler value after the adapter is replaced.
        setHighlightSelected();


        TableRow tr = (TableRow) findViewById(R.id.setting_howtouse);
        tr.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, FullScreenImage.class);
                Bundle b = new Bundle();
                // FullScreenImage receives the drawable id under the key GETIMAGE; the explanation
                // row below sends how_02 the same way.
                b.putInt("GETIMAGE", R.drawable.how_01);
                intent.putExtras(b);
                startActivity(intent);

            }
        });
        TableRow tr1 = (TableRow) findViewById(R.id.setting_explanation);
        tr1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, FullScreenImage.class);
                Bundle b = new Bundle();
                b.putInt("GETIMAGE", R.drawable.how_02);
                intent.putExtras(b);
                startActivity(intent);

            }
        });

        TableLayout TL = (TableLayout) findViewById(R.id.settingTable);
        // The added row titles borrow the explanation title's layout params so they line up with
        // the rows in the layout.
        ViewGroup.LayoutParams rowTitleLP = tv6.getLayoutParams();

        // Ids 10 to 14 are fixed because tableRowOnclickL dispatches on them. On a later call
        // InsertRowToTable finds these ids and only renames the rows.
        InsertRowToTable(UpdateStr, 10, rowTitleLP, TL);

        InsertRowToTable(RemoveADStr, 11, rowTitleLP, TL);

        InsertRowToTable(VideoReferenceStr, 12, rowTitleLP, TL);

        InsertRowToTable(FrameInfoStr, 13, rowTitleLP, TL);

        InsertRowToTable(RestorePurchaseStr, 14, rowTitleLP, TL);
    }

    /**
     * Adds a grey separator, using View01's layout params, and a clickable row whose id is id_int
     * and whose title's id is id_int + 100, for example 12 and 112 for the video row. If a row
     * with that id already exists from an earlier call, it only updates the title found through
     * the +100 id.
     */
    private void InsertRowToTable(String titleStr, int id_int, ViewGroup.LayoutParams LPget, TableLayout TL) {
        TableRow trAdd = (TableRow) findViewById(id_int);
        if (trAdd == null) {
            ViewGroup.LayoutParams lineLP = findViewById(R.id.View01).getLayoutParams();
            View speateLine = new View(this);
            speateLine.setLayoutParams(lineLP);
            speateLine.setBackgroundColor(Color.argb(255, 159, 159, 159));
            TL.addView(speateLine);

            TableRow trAdd1 = new TableRow(this);
            trAdd1.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            trAdd1.setBackgroundResource(android.R.drawable.list_selector_background);
            trAdd1.setClickable(true);
            trAdd1.setId(id_int);

            TextView rowTitle = new TextView(this);
            rowTitle.setId(id_int + 100);
            rowTitle.setText(titleStr);
            rowTitle.setTextColor(Color.BLACK);
            rowTitle.setTextAppearance(this, android.R.attr.textAppearanceMedium);
            // Called after setTextAppearance, so this 16 replaces the appearance's text size.
            rowTitle.setTextSize(16);
            rowTitle.setLayoutParams(LPget);
            trAdd1.addView(rowTitle);
            // All added rows share tableRowOnclickL, which switches on the id set above.
            trAdd1.setOnClickListener(tableRowOnclickL);
            TL.addView(trAdd1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
        else{    //row already exists, just need to change name
            TextView changeTitleTV = (TextView) findViewById(id_int+100);
            changeTitleTV.setText(titleStr);
        }
    }

    /**
     * Dispatches on row id: 10 opens updateDatabase, 11 to 13 launch a purchase with the matching
     * SKU and account-derived payload, and 14 restores through mGotInventoryL.
     */
    View.OnClickListener tableRowOnclickL = new View.OnClickListener() {
        public void onClick(View v) {
            Log.v("setting click table row", "" + v.getId());
            if (v.getId() == 10) {
                Intent intent = new Intent(SettingActivity.this, updateDatabase.class);
                startActivity(intent);
            } else if (v.getId() == 11) {
                purchaseMark = 1;
                mHelper.launchPurchaseFlow(SettingActivity.this, SKU_removeAds, RC_REQUEST, mPurchaseFinishedL, payload_removeAds);

            } else if (v.getId() == 12) {
                purchaseMark = 2;
                mHelper.launchPurchaseFlow(SettingActivity.this, SKU_videoFeature, RC_REQUEST, mPurchaseFinishedL, payload_videoFeature);

            } else if (v.getId() == 13) {
                purchaseMark = 3;
                mHelper.launchPurchaseFlow(SettingActivity.this, SKU_frameData, RC_REQUEST, mPurchaseFinishedL, payload_frameData);

            } else if (v.getId() == 14) {
                purchaseMark = -1;
                UntilHelper.popUpAlert(SettingActivity.this, "Rstore Issue/購入を復元", "Now restore already purchased item. / 以前の購入を復元する");
                mHelper.queryInventoryAsync(mGotInventoryL);
            }
        }
    };

    /**
     * Shared by both spinners, which it tells apart by the parent view's id. A highlight choice
     * stores the SearchValue at the same position in the static Tekken.Usingfiler.
     */
    private AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            if (parent.getId() == R.id.setting_highlight_spinner) {
                Tekken.Usingfiler = filterList.get(position);
            } else if (parent.getId() == R.id.setting_lang_spinner) {
                // Acts only when Usinglang is set and the chosen entry's code is a different
                // String reference. Reselecting the current entry, including the selection that
                // populateFields makes, does nothing.
                if (Usinglang != null && Usinglang.code != langList.get(position).code) {
                    // Exactly one entry ends flagged 1; saveState writes these flags to AppSetting
                    // on pause.
                    for (Lang l : langList) {
                        l.isUsing = 0;
                    }
                    langList.get(position).isUsing = 1;
                    Usinglang = langList.get(position);
                    try {
                        // A language code xx gives Tekken_xx.db; that name is both the cache file
                        // name and the preference key.
                        String new_db = "Tekken_" + Usinglang.code + ".db";
                        String old_db = DbAdapter.DATABASE_PATH + "Tekken" + DbAdapter.DATABASE_VERSION;
                        // The live database file is deleted and replaced with the chosen
                        // language's copy. The copy comes from the cache when the preference value
                        // for that file name is not "000", and from the DB/ copy otherwise.
                        UntilHelper.deletefile(old_db);
                        if (!spObject.getString(new_db).equals("000")) {
                            File checkFile = new File(getCacheDir() + "/" + new_db);
                            if (checkFile.exists())
                                UntilHelper.copyFileFromCache(SettingActivity.this, new_db, old_db);
                            else {
                                // If the cached file is gone, the user is told, the preference key
                                // is removed and the DB/ copy is used instead.
                                UntilHelper.popUpAlert(SettingActivity.this, "Error", "File Not Found, please download again.");
                                spObject.removeValue(new_db);
                                UntilHelper.copyFile(SettingActivity.this, "DB/" + new_db, old_db);
                            }
                        } else {
                            new_db = "DB/" + new_db;
                            UntilHelper.copyFile(SettingActivity.this, new_db, old_db);
                        }
                        // Reopens the adapters on the new file and reloads every label in the new
                        // language.
                        Initilization();
                    } catch (IOException e) {
                        // An IOException is only printed; the language flags in langList have
                        // already changed and are saved on the next pause.
                        e.printStackTrace();
                    }
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    };

    /**
     * Writes the toggle states as 1/0 to the saved config and each language's isUsing flag to
     * AppSetting. Both adapters must be open, which holds in onPause because onStop closes them
     * later.
     */
    private void saveState() {
        int Isshowmove = 0, Isshowvideo = 0;
        if (mshowmovetoggle.isChecked())
            Isshowmove = 1;
        if (mshowvidetoggle.isChecked())
            Isshowvideo = 1;
        mDbHelper.updateSavedConfig(Isshowmove, Isshowvideo);

        for (Lang l : langList)
            mDbHelper2.updateLanguage(l.code, l.isUsing);
    }


    /**
     * Reads the saved config, where the last row wins and, with no rows, both toggles default to
     * checked. It then rebuilds the language list and spinner and selects the row flagged IsUsing
     * 1.
     */
    private void populateFields() {
        int IsshowMove = 1, IsshowVideo = 1;
        Cursor cur = mDbHelper.fetchAllSavedConfig();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD)
            startManagingCursor(cur);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            IsshowMove = cur.getInt(cur.getColumnIndex("ShowMoveName"));
            IsshowVideo = cur.getInt(cur.getColumnIndex("ShowVideoRef"));
            cur.moveToNext();
        }
        cur.close();

        mshowmovetoggle = (ToggleButton) findViewById(R.id.setting_showmovetoggle);
        if (IsshowMove == 1)
            mshowmovetoggle.setChecked(true);
        else
            mshowmovetoggle.setChecked(false);

        mshowvidetoggle = (ToggleButton) findViewById(R.id.setting_showvidetoggle);
        if (IsshowVideo == 1)
            mshowvidetoggle.setChecked(true);
        else
            mshowvidetoggle.setChecked(false);

        //lang
        int i = 0;
        int isUseIndex = 0;
        List<String> itemStrings = new ArrayList<String>();
        langList = new ArrayList<Lang>();
        cur = mDbHelper2.fetchAllLanguage();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD)
            startManagingCursor(cur);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            Lang l = new Lang();
            l.code = cur.getString(cur.getColumnIndex("Code"));
            l.display = cur.getString(cur.getColumnIndex("Display"));
            l.isUsing = cur.getInt(cur.getColumnIndex("IsUsing"));
            // When several rows are flagged, the last one wins. Usinglang is not cleared first, so
            // it only changes here when a row is flagged, and the null fallback below applies only
            // when nothing set it before.
            if (l.isUsing == 1) {
                Usinglang = l;
                isUseIndex = i;
            }
            langList.add(l);
            itemStrings.add(l.display);
            i++;
            cur.moveToNext();
        }
        cur.close();
        if (Usinglang == null)
            Usinglang = langList.get(0);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, R.layout.spinner_textview, itemStrings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        LangSpinner = (Spinner) findViewById(R.id.setting_lang_spinner);
        LangSpinner.setAdapter(adapter);
        LangSpinner.setOnItemSelectedListener(mItemSelectedListener);
        // isUseIndex is the position of Usinglang, so the listener finds the same object at that
        // position and swaps nothing.
        LangSpinner.setSelection(isUseIndex);


        //highlight
        setHighlightSelected();

    }

    // selects the current filter; falls back to the last entry when it is not found
    private void setHighlightSelected() {
        // Counts up to and including the match, so i - 1 is its index. With filters [A, B, C] and
        // B current, i ends at 2 and index 1 is selected; with no match, i ends at the list size.
        int i = 0;
        for (String st : filterList) {
            i++;
            if (st.equals(Tekken.Usingfiler)) {
                break;
            }
        }
        highlightSpinner.setSelection(i - 1);
    }

    /**
     * Starts this package's launch intent with CLEAR_TOP and NEW_TASK; onCreate calls it when
     * setup throws.
     */
    private void restartFirstActivity() {
        Intent i = getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage(getApplicationContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // from Android 9 this comes after onStop has closed the databases; onPause has saved then
        if (mDbHelper.isOpen())
            saveState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps toggle and language changes even when the activity is
        // finishing.
        saveState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored state on each resume, including the first one after onCreate.
        populateFields();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onRestart reopens these before the next onResume reads from them.
        mDbHelper.close();
        mDbHelper2.close();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reopens the adapters closed in onStop, so populateFields in the following onResume can
        // query them.
        mDbHelper.open();
        mDbHelper2.open();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After dispose the field is set to null, and pending billing callbacks see null and
        // return.
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
    }

    /**
     * One language row: code names the Tekken_<code>.db file, display is the spinner text, and
     * isUsing is 1 for the selected language and 0 otherwise.
     */
    public static class Lang {
        public String code;
        public String display;
        public int isUsing;
    }

}

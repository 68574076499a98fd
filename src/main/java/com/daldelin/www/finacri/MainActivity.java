/*
 * Main screen for a signed-in advisor: it swaps four fragments in one container from a bottom tab
 * bar and runs a side drawer of shortcuts whose header shows the advisor's ID, name, picture and
 * certified badge. onCreate reads the advisor's details from private preferences, sends the device
 * token to the server once, picks a starting tab from a "noti" extra, wires the drawer and starts
 * the first-run walkthrough while its flag is still "false". onResume reloads the profile each
 * time the screen returns, and the options menu counts unread notifications from the local
 * database into a badge on its icon. Network calls run on OkHttp's background threads, and their
 * results are applied on the UI thread.
 */
package com.daldelin.www.finacri;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daldelin.www.finacri.Firebase.AllNotificationActivity;
import com.daldelin.www.finacri.Firebase.DatabaseHandler;
import com.daldelin.www.finacri.Firebase.GetNotification;
import com.daldelin.www.finacri.Tools.GetPrefs;
import com.daldelin.www.finacri.UserApp.UserAdvisorSelection;
import com.daldelin.www.finacri.UserApp.UserProfileActivity;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**
 * Implements View.OnClickListener itself so that every drawer header row can share the one onClick
 * switch further down, keyed on the clicked view's ID.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * back_button doubles as the drawer toggle and as the last target of the bottom-bar
     * walkthrough; ProfileImage is the header picture filled by MyProfileDetails.
     */
    ImageView back_button,ProfileImage;
    BottomBar bottomBar;
    DrawerLayout drawer;
    ProgressBar progressbar;
    private int All_Permission=222;
    View headerView;
    String notification;
    SharedPreferences sharedpreferences;
    /**
     * Advisor values read from preferences in onCreate; pic_url is overwritten by each profile
     * response, and Adv_ID is sent with both server requests.
     */
    String Adv_ID,pic_url,Adv_Name,Adv_Mobile,Adv_Email;
    /**
     * home, kyc, lead and report are the views the first four walkthrough steps point at;
     * certifiedadvisor is shown or hidden from the profile response.
     */
    TextView hometextview,certifiedadvisor;
    TextView home, kyc, report, lead;
    RelativeLayout calculator,bank_roi,creditcard,personalloan,myPayout,payoutslabs,bankcodes,documentsforloan,refernearn,aboutus,contactus,Logout;
    /**
     * Device token and its upload status, read once in onCreate; together they decide whether
     * TokenToServer runs.
     */
    public String token, status;

    /**
     * Order matters here: the preferences must be read before the header texts and the token
     * request use Adv_ID, and the header rows must be looked up before they get click listeners or
     * are passed into the walkthrough.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        back_button= findViewById(R.id.back_button);
        drawer =  findViewById(R.id.drawer_layout);
        // Each missing key falls back to an empty string, so a missing advisor ID reaches the
        // header and the server requests as "".
        sharedpreferences = this.getSharedPreferences("CashCow", Context.MODE_PRIVATE);
        Adv_Name = sharedpreferences.getString("Name", "");
        Adv_Mobile = sharedpreferences.getString("Mobileno", "");
        Adv_Email = sharedpreferences.getString("email", "");
        Adv_ID = sharedpreferences.getString("adv_id", "");
        Log.e("Adv_ID", Adv_ID);
        // Records on every creation of this screen that the intro has been passed, so the flag is
        // "true" from the first time the main screen opens.
        GetPrefs.getInstance(getApplicationContext()).saveintro("true");
        home =  findViewById(R.id.home);
        kyc =  findViewById(R.id.kyc);
        lead = findViewById(R.id.lead);
        report = findViewById(R.id.report);

        bottomBar = findViewById(R.id.bottomBar);


         // Token and status come from the GetPrefs helper, not from the preferences object read
         // above.
         token = GetPrefs.getInstance(this).getDeviceToken();


         status = GetPrefs.getInstance(this).getDeviceTokenStatus();


        // The token is uploaded only when one exists, no upload has yet been marked "DONE" (status
        // still empty) and a network is up. A failed or unconfirmed upload leaves the status
        // empty, so the next onCreate tries again.
        if (token.length() != 0) {

            if (status.length() == 0) {

                if (isConnected()) {
                    TokenToServer();
                }

            }


        }
        // An optional "noti" extra picks the starting tab by position: "1" to "4" map to positions
        // 0 to 3, so "3" selects position 2. The comparison ignores case, and any other value, or
        // no extra, leaves the bar's default tab selected.
        if(getIntent().getStringExtra("noti")!=null)
        {
            if(getIntent().getStringExtra("noti").equalsIgnoreCase("1"))
            {
                bottomBar.selectTabAtPosition(0,true);
            }
            else if(getIntent().getStringExtra("noti").equalsIgnoreCase("2"))
            {
                bottomBar.selectTabAtPosition(1,true);
            }
            else if(getIntent().getStringExtra("noti").equalsIgnoreCase("3"))
            {
                bottomBar.selectTabAtPosition(2,true);
            }
            else if(getIntent().getStringExtra("noti").equalsIgnoreCase("4"))
            {
                bottomBar.selectTabAtPosition(3,true);
            }
        }

        // Every selection builds a new fragment and replaces whatever sits in contentContainer, so
        // going back to a tab starts it from a fresh instance rather than the one shown before.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                if(tabId==R.id.tab_home)
                {
                    HomeFragment myFragment1 = new HomeFragment();
                    if (myFragment1 != null) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, myFragment1).commit();
                    }
                }
                else if(tabId==R.id.tab_lead)
                {
                    LeadDetailsFragment myFragment3 = new LeadDetailsFragment();
                    if (myFragment3 != null) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, myFragment3).commit();
                    }
                }
                else if(tabId==R.id.tab_kyc)
                {
                    KycFragment myFragment4 = new KycFragment();
                    if (myFragment4 != null) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, myFragment4).commit();
                    }
                }
                else if(tabId==R.id.tab_report)
                {
                    ReportsFragment myFragment5 = new ReportsFragment();
                    if (myFragment5 != null) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, myFragment5).commit();
                    }
                }
            }
        });

     NavigationView navigationView =  findViewById(R.id.nav_view);
        // The toolbar's back button toggles the drawer: it closes it when it is open and opens it
        // otherwise.
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });

        // The header view holds all the drawer rows as well as the profile block, which is why
        // every lookup below goes through headerView instead of the activity.
        headerView = navigationView.getHeaderView(0);
        // This spinner belongs to the header and is driven by MyProfileDetails, which shows it
        // when the request starts and hides it on every outcome.
        progressbar=headerView. findViewById(R.id.progressbar);
        LinearLayout profilelayout=headerView. findViewById(R.id.profilelayout);
        // Opening the profile screen leaves this activity paused; when the user returns, onResume
        // calls MyProfileDetails again, so an edited picture or badge shows without a restart.
        profilelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getApplicationContext(),UserProfileActivity.class);
                startActivity(intent);
            }
        });
       ProfileImage= headerView.findViewById(R.id.ProfileImage);

        TextView User_ID= headerView.findViewById(R.id.User_ID);
        User_ID.setText(Adv_ID);
        TextView UserName= headerView.findViewById(R.id.UserName);
        UserName.setText(Adv_Name);
        certifiedadvisor= headerView.findViewById(R.id.certifiedadvisor);
        calculator= headerView.findViewById(R.id.calculator);
        bank_roi= headerView.findViewById(R.id.bank_roi);
        creditcard= headerView.findViewById(R.id.creditcard);
        personalloan= headerView.findViewById(R.id.personalloan);
        myPayout= headerView.findViewById(R.id.MyPayout);
        payoutslabs= headerView.findViewById(R.id.payoutslabs);
        bankcodes= headerView.findViewById(R.id.bankcodes);
        documentsforloan= headerView.findViewById(R.id.documentsforloan);
        refernearn= headerView.findViewById(R.id.refernearn);
        aboutus= headerView.findViewById(R.id.aboutus);
        contactus= headerView.findViewById(R.id.contactus);
        Logout= headerView.findViewById(R.id.Logout);


        ImageView cc_image= headerView.findViewById(R.id.cc_image);
        ImageView pl_image= headerView.findViewById(R.id.pl_image);

        ImageView bnkCode_new= headerView.findViewById(R.id.bnkCode_new);
        ImageView bir_new= headerView.findViewById(R.id.bir_new);
        ImageView pay_new= headerView.findViewById(R.id.pay_new);

        // Glide plays the same raw animated resource into five small markers beside some drawer
        // rows.
        Glide.with(this).load(R.raw.newgif).into(pl_image);
        Glide.with(this).load(R.raw.newgif).into(cc_image);

        Glide.with(this).load(R.raw.newgif).into(bnkCode_new);
        Glide.with(this).load(R.raw.newgif).into(bir_new);
        Glide.with(this).load(R.raw.newgif).into(pay_new);

        // All twelve rows route to onClick below, which tells them apart by view ID. A row added
        // to the layout needs both a listener here and a case there.
        calculator.setOnClickListener(this);
        bank_roi.setOnClickListener(this);
        creditcard.setOnClickListener(this);
        personalloan.setOnClickListener(this);
        myPayout.setOnClickListener(this);
        payoutslabs.setOnClickListener(this);
        bankcodes.setOnClickListener(this);
        documentsforloan.setOnClickListener(this);
        refernearn.setOnClickListener(this);
        aboutus.setOnClickListener(this);
        contactus.setOnClickListener(this);
        Logout.setOnClickListener(this);
        Log.e("WalkThrough", GetPrefs.getStringValue(GetPrefs.WalkThrough, "false",this));
        // Reading the walkthrough flag with a default of "false" means a fresh install runs the
        // guide. The flag only turns "true" when the last drawer step is dismissed, so a
        // walkthrough left halfway runs again on the next onCreate.
        if(GetPrefs.getStringValue(GetPrefs.WalkThrough, "false",this).equalsIgnoreCase("false")){
            ShowCaseViewBottomBar();
        }

    }

    /**
     * Registers this device's token for the advisor with the server by posting the form fields
     * secret_key, advisor_id and token. A failed call only cancels, and a reply without success
     * equal to 1 changes nothing, so in both cases the status stays empty and onCreate retries on
     * a later launch.
     */
    private void TokenToServer() {


        OkHttpClient client = new OkHttpClient();

        RequestBody formBody = new FormBody.Builder()
                .add("secret_key",getString(R.string.SecretKey))
                .add("advisor_id", Adv_ID)
                .add("token", token)
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl)+"fcmregister.php")
                .post(formBody)
                .build();

        // enqueue runs the call on OkHttp's own thread, so onCreate is not blocked; both callbacks
        // also run off the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read to a string on the background thread, because reading it can
                // block; only parsing and the preference write are moved onto the UI thread.
                final String myResponse = response.body().string();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject object = new JSONObject(myResponse);

                            Log.e("TOKEN STATUS", myResponse);

                            // optInt yields 0 when "success" is missing or not a number, so only
                            // an explicit 1 marks the token as sent; later launches see "DONE" and
                            // skip the upload.
                            if (object.optInt("success") == 1) {

                                GetPrefs.getInstance(getApplicationContext()).saveDeviceTokenStatus("DONE");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });




    }

    //Internet Checking
    public boolean isConnected() {
        // Reports whether the active network is connected; when there is no active network at all,
        // getActiveNetworkInfo gives null and this returns false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }


    //Confirm before going to the home screen on back press
    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first, so one press closes it and a second press
        // asks about leaving.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {


            AlertDialog.Builder AlertDialog=new AlertDialog.Builder(this);
            AlertDialog.create();
            AlertDialog.setMessage("Are you sure you want to Exit?");
            // "Yes" starts the launcher home screen instead of finishing this activity, so the app
            // is sent to the background and this screen is kept on its stack.
            AlertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent a = new Intent(Intent.ACTION_MAIN);
                    a.addCategory(Intent.CATEGORY_HOME);
                    startActivity(a);
                }
            });

            AlertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog.show();

        }


    }

    /**
     * Android calls this when the menu is first built, so the badge count is taken at that moment
     * and does not change as new notifications arrive unless the menu is built again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The notification item's icon must be a LayerDrawable that contains an ic_badge layer;
        // the cast below and setBadgeCount both depend on that shape of the menu resource.
        final MenuItem menuItem = menu.findItem(R.id.notification);

        LayerDrawable icon = (LayerDrawable)menuItem.getIcon();
        // Initialize/ update the drawable according to the new count
        int countNotification = 0;
        // Reads every stored notification from the local database on the UI thread; each one is
        // logged in full, and the loop adds up the unread ones.
        DatabaseHandler dba = new DatabaseHandler(this);

        List<GetNotification> contacts = dba.getAllNotification();
        for (GetNotification cn : contacts) {
            String log = "Id: " + cn.getId() + " ,Title: " + cn.getTitle() + " ,desc: " + cn.getmsg() + " ,notify " + cn.getNotify() + " ,read " + cn.getRead_not();
            // Writing notifications to log
            Log.d("Name: ", log);
            // A notification counts as unread when its read field is empty. For three rows whose
            // read fields are "", "1" and "", the loop reaches a count of 2.
            if(cn.getRead_not().length()==0)
            {
                countNotification++;
            }

        }

        Log.d("notificationcount: ", countNotification + "");

        setBadgeCount(this, icon, countNotification);

        return true;
    }



    /**
     * Both known items open a separate screen, and the call always falls through to the superclass
     * so that other items keep their default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.notification) {
            Intent a = new Intent(getApplicationContext(), AllNotificationActivity.class);
            startActivity(a);
        }
        else if (id == R.id.search) {
            Intent a = new Intent(getApplicationContext(), LeadSearch.class);
            startActivity(a);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the advisor profile and sets the certified badge and the header picture. The spinner
     * is shown first and hidden on every path, a failed or unreadable answer included.
     */
    public void MyProfileDetails() {
        // The spinner is shown before the request is queued; each path below hides it again once
        // the answer or its failure comes back.
        progressbar.setVisibility(View.VISIBLE);
        OkHttpClient client = new OkHttpClient();

        RequestBody formBody = new FormBody.Builder()
                .add("secret_key",getString(R.string.SecretKey))
                .add("advisor_id",Adv_ID)
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl)+"adv_profile.php")
                .post(formBody)
                .build();

        // Both callbacks arrive on a background thread, so every change to the views is posted
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                call.cancel();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressbar.setVisibility(View.INVISIBLE);
                        Toast.makeText(MainActivity.this, "Network Error..", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The body is read off the UI thread, as in TokenToServer; only the parsing and
                // view updates run on the UI thread.
                final String myResponse =  response.body().string();

                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject object = new JSONObject(myResponse);

                            Log.e("myResponse",myResponse);
                            // optString returns "" when the key is missing, so a reply without
                            // "profile_pic_url" takes the default-picture branch below rather than
                            // failing.
                            pic_url=object.optString("profile_pic_url");

                            // Only the exact value "1", ignoring case, shows the certified label;
                            // any other value or a missing key sets it to GONE, which also removes
                            // its space from the header layout.
                            if(object.optString("certified_advisor").equalsIgnoreCase("1")){
                                certifiedadvisor.setVisibility(View.VISIBLE);
                            }
                            else{
                                certifiedadvisor.setVisibility(View.GONE);
                            }
                            // When a URL is present, the spinner stays visible until Picasso
                            // reports success or error, because the image loads after this
                            // callback has returned.
                            if (!pic_url.equals("")) {

                                // Both Picasso caches are skipped, so a picture changed under the
                                // same URL is fetched again on every resume; the image is resized
                                // to 200 by 200 and center-cropped to fit the header.
                                Picasso.with(getApplicationContext()).load(pic_url).resize(200, 200).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(ProfileImage, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        progressbar.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onError() {
                                        // When the remote picture fails, the bundled default user
                                        // icon takes its place, and the spinner is hidden so it
                                        // does not spin on.
                                        Picasso.with(getApplicationContext()).load(R.drawable.ic_user_default).error(R.drawable.ic_user_default).into(ProfileImage);
                                        progressbar.setVisibility(View.INVISIBLE);
                                    }
                                });

                            } else {

                                // With no URL, the default icon is shown right away and the
                                // spinner is hidden at once.
                                progressbar.setVisibility(View.INVISIBLE);

                                Picasso.with(getApplicationContext()).load(R.drawable.ic_user_default).error(R.drawable.ic_user_default).into(ProfileImage);
                            }




                        } catch (JSONException e) {
                            // A reply that is not valid JSON leaves the badge and picture as they
                            // were but still hides the spinner.
                            e.printStackTrace();
                            progressbar.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });






    }


    /**
     * Asks for confirmation in a dialog. On "Yes" it blanks the stored session keys, opens the
     * user-type selection screen and closes this activity's task; "No" has no listener and just
     * dismisses the dialog.
     */
    public void logOut() {
        android.app.AlertDialog.Builder alertadd = new android.app.AlertDialog.Builder(MainActivity.this);
        alertadd.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int sumthin) {
                // The advisor ID and the saved user type and selection are overwritten with empty
                // strings instead of being removed; the name, mobile number and email keys are
                // left as they are.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("", "");
                editor.putString("adv_id", "");
                editor.putString("userstypesaved", "");
                editor.putString("userselection", "");
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background, so the next screen already reads the empty ID.
                editor.apply();

                // The selection screen is started before finishAffinity, so the task keeps a
                // screen to show once this one and the activities below it in the same task are
                // finished.
                Intent login = new Intent(getApplicationContext(), UserAdvisorSelection.class);
                startActivity(login);
                finish();
                finishAffinity();
            }
        });

        alertadd.setNegativeButton("No", null);
        alertadd.setIcon(R.mipmap.ic_launcher);
        alertadd.setTitle(R.string.app_name);
        alertadd.setMessage("Do you want to logout?");
        alertadd.show();
    }


    /**
     * Reloads the profile every time the screen comes back to the foreground, including its first
     * start right after onCreate, so each return makes one profile request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyProfileDetails();
    }


    /**
     * Puts count into the ic_badge layer of the given icon. An existing BadgeDrawable in that
     * layer is updated in place; otherwise a new one is made and put into the layer.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {

        BadgeDrawable badge;
        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        // instanceof is false for null, so the null check is covered by it; any other drawable
        // found in that layer, or none at all, leads to a new badge.
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        // mutate gives this icon its own drawable state, so swapping in the badge does not change
        // other drawables loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }



    /**
     * Shared handler for the drawer header rows: each known ID opens its screen, the Logout row
     * opens the logout dialog, and any other view ID opens nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.calculator:
                startActivity(new Intent(getApplicationContext(),SelectCalculatorsActivity.class));
                break;
            case R.id.bank_roi:
                startActivity(new Intent(getApplicationContext(),BankInterestRatesActivity.class));
                break;
            case R.id.creditcard:
                startActivity(new Intent(getApplicationContext(),AllCreditCardActivity.class));
                break;
            case R.id.personalloan:
                startActivity(new Intent(getApplicationContext(),AllPersonalLoansActivity.class));
                break;
            case R.id.MyPayout:
                startActivity(new Intent(getApplicationContext(),PayoutTabActivity.class));
                break;
            case R.id.payoutslabs:
                startActivity(new Intent(getApplicationContext(),SlabsActivity.class));
                break;
            case R.id.bankcodes:
                startActivity(new Intent(getApplicationContext(),DaldelinBankCodes.class));
                break;
            case R.id.documentsforloan:
                startActivity(new Intent(getApplicationContext(),DocumentListCategoryActivity.class));
                break;
            case R.id.refernearn:
                startActivity(new Intent(getApplicationContext(),ReferFriendWithCodeActivity.class));
                break;
            case R.id.aboutus:
                startActivity(new Intent(getApplicationContext(),AboutUsActivity.class));
                break;
            case R.id.contactus:
                startActivity(new Intent(getApplicationContext(),ContactUsActivity.class));
                break;
            case R.id.Logout:
                logOut();
                break;
        }

        // Runs after every case, Logout included, so the drawer closes while the logout dialog is
        // still showing.
        drawer.closeDrawer(GravityCompat.START);

    }

    /**
     * Runs the bottom-bar walkthrough as a chain of GuideView steps: Home, Leads, KYC, Reports and
     * then the menu button. Each step is built and shown from the dismiss callback of the one
     * before, so only one is visible at a time and the order is fixed by the nesting.
     */
    public void ShowCaseViewBottomBar() {

        GuideView.Builder builder = new GuideView.Builder(this)
                .setTitle("Home")
                .setContentText("Grab New Offers & Check your Dashboard")
                .setGravity(Gravity.auto)
                .setDismissType(DismissType.outside)
                .setTargetView(home)
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        GuideView.Builder builder = new GuideView.Builder(MainActivity.this)
                                .setTitle("Leads")
                                .setContentText("Mange your Leads & Check their Status")
                                .setGravity(Gravity.auto)
                                .setDismissType(DismissType.outside)
                                .setTargetView(lead)
                                .setGuideListener(new GuideListener() {
                                    @Override
                                    public void onDismiss(View view) {
                                        GuideView.Builder builder = new GuideView.Builder(MainActivity.this)
                                                .setTitle("KYC")
                                                .setContentText("Complete Your KYC to Receive Cash")
                                                .setGravity(Gravity.auto)
                                                .setDismissType(DismissType.outside)
                                                .setTargetView(kyc)
                                                .setGuideListener(new GuideListener() {
                                                    @Override
                                                    public void onDismiss(View view) {
                                                        GuideView.Builder builder = new GuideView.Builder(MainActivity.this)
                                                                .setTitle("Reports")
                                                                .setContentText("Analyze your Monthly Business")
                                                                .setGravity(Gravity.auto)
                                                                .setDismissType(DismissType.outside)
                                                                .setTargetView(report)
                                                                .setGuideListener(new GuideListener() {
                                                                    @Override
                                                                    public void onDismiss(View view) {
                                                                        GuideView.Builder builder = new GuideView.Builder(MainActivity.this)
                                                                                .setTitle("Menu")
                                                                                .setContentText("Tap on Menu to Explore more Features")
                                                                                .setGravity(Gravity.auto)
                                                                                .setDismissType(DismissType.outside)
                                                                                .setTargetView(back_button)
                                                                                .setGuideListener(new GuideListener() {
                                                                                    @Override
                                                                                    public void onDismiss(View view) {

                                                                                        // After the menu step is dismissed, a Handler on the
                                                                                        // main thread waits 1000 ms, then opens the drawer
                                                                                        // and starts the drawer walkthrough on the header
                                                                                        // rows.
                                                                                        new Handler().postDelayed(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                //Open the drawer after 1 second and continue the walkthrough there
                                                                                                drawer.openDrawer(GravityCompat.START);
                                                                                                // The header row fields are passed in as arguments;
                                                                                                // inside NavigationView these parameters shadow the
                                                                                                // fields of the same name.
                                                                                                NavigationView(myPayout,calculator,bank_roi,creditcard,personalloan,payoutslabs,bankcodes,documentsforloan,refernearn,aboutus,contactus,Logout);
                                                                                            }
                                                                                        }, 1000);

                                                                                    }
                                                                                })
                                                                                .build();
                                                                        builder.show();
                                                                    }
                                                                })
                                                                .build();
                                                        builder.show();
                                                    }
                                                })
                                                .build();
                                        builder.show();
                                    }
                                })
                                .build();
                        builder.show();
                    }
                })
                .build();
        builder.show();

    }

    /**
     * Continues the walkthrough inside the open drawer in the same dismiss-driven chain:
     * Calculators, My Payout, Interest Rates, Credit Card, Personal Loan, Payout Slabs, Banks
     * Code, Loan Documents and Refer & Earn. Only dismissing the last step stores the walkthrough
     * flag as "true", which keeps onCreate from starting the guide again.
     */
    public void NavigationView(RelativeLayout myPayout,RelativeLayout calculator,RelativeLayout bank_roi,RelativeLayout creditcard,RelativeLayout personalloan,RelativeLayout payoutslabs,RelativeLayout bankcodes,RelativeLayout documentsforloan,RelativeLayout refernearn,RelativeLayout aboutus,RelativeLayout contactus,RelativeLayout Logout) {

        // The chain opens on the calculator row, although myPayout is the first parameter; the
        // order of the steps comes from the nesting below, not from the parameter list.
        GuideView.Builder builder = new GuideView.Builder(this)
                .setTitle("Calculators")
                .setContentText("Compare & Calculate Loan EMI")
                .setGravity(Gravity.auto)
                .setDismissType(DismissType.outside)
                .setTargetView(calculator)
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        GuideView.Builder builder = new GuideView.Builder(MainActivity.this)
                                .setTitle("My Payout")
                                .setContentText("Check Your Payout from Leads")
                                .setGravity(Gravity.auto)
                                .setDismissType(DismissType.outside)
                                .setTargetView(myPayout)
                                .setGuideListener(new GuideListener() {
                                    @Override
                                    public void onDismiss(View view) {
                                        GuideView.Builder builder = new GuideView.Builder(MainActivity.this)
                                                .setTitle("Interest Rates")
                                                .setContentText("Check out Latest Rates of all Banks & NBFCs")
                                                .setGravity(Gravity.auto)
                                                .setDismissType(DismissType.outside)
                                                .setTargetView(bank_roi)
                                                .setGuideListener(new GuideListener() {
                                                    @Override
                                                    public void onDismiss(View view) {
                                                        GuideView.Builder builder = new GuideView.Builder(MainActivity.this)
                                                                .setTitle("Credit Card")
                                                                .setContentText("Credit Card Features & Benefits, Categories of Companies & Negative Areas as per Banks")
                                                                .setGravity(Gravity.auto)
                                                                .setDismissType(DismissType.outside)
                                                                .setTargetView(creditcard)
                                                                .setGuideListener(new GuideListener() {
                                                                    @Override
                                                                    public void onDismiss(View view) {
                                                                        GuideView.Builder builder = new GuideView.Builder(MainActivity.this)
                                                                                .setTitle("Personal Loan")
                                                                                .setContentText("Categories of Companies & Negative Areas as per Banks")
                                                                                .setGravity(Gravity.auto)
                                                                                .setDismissType(DismissType.outside)
                                                                                .setTargetView(personalloan)
                                                                                .setGuideListener(new GuideListener() {
                                                                                    @Override
                                                                                    public void onDismiss(View view) {
                                                                                        GuideView.Builder builder = new GuideView.Builder(MainActivity.this)
                                                                                                .setTitle("Payout Slabs")
                                                                                                .setContentText("Product Wise Payout Slab")
                                                                                                .setGravity(Gravity.auto)
                                                                                                .setDismissType(DismissType.outside)
                                                                                                .setTargetView(payoutslabs)
                                                                                                .setGuideListener(new GuideListener() {
                                                                                                    @Override
                                                                                                    public void onDismiss(View view) {
                                                                                                        GuideView.Builder builder = new GuideView.Builder(MainActivity.this)
                                                                                                                .setTitle("Banks Code")
                                                                                                                .setContentText("Bank Codes to Login your File in Banks")
                                                                                                                .setGravity(Gravity.auto)
                                                                                                                .setDismissType(DismissType.outside)
                                                                                                                .setTargetView(bankcodes)
                                                                                                                .setGuideListener(new GuideListener() {
                                                                                                                    @Override
                                                                                                                    public void onDismiss(View view) {
                                                                                                                        GuideView.Builder builder = new GuideView.Builder(MainActivity.this)
                                                                                                                                .setTitle("Loan Documents")
                                                                                                                                .setContentText("Product Wise Loan Documents")
                                                                                                                                .setGravity(Gravity.auto)
                                                                                                                                .setDismissType(DismissType.outside)
                                                                                                                                .setTargetView(documentsforloan)
                                                                                                                                .setGuideListener(new GuideListener() {
                                                                                                                                    @Override
                                                                                                                                    public void onDismiss(View view) {
                                                                                                                                        GuideView.Builder builder = new GuideView.Builder(MainActivity.this)
                                                                                                                                                .setTitle("Refer & Earn")
                                                                                                                                                .setContentText("Refer and Earn Additional Cash on every referral")
                                                                                                                                                .setGravity(Gravity.auto)
                                                                                                                                                .setDismissType(DismissType.outside)
                                                                                                                                                .setTargetView(refernearn)
                                                                                                                                                .setGuideListener(new GuideListener() {
                                                                                                                                                    @Override
                                                                                                                                                    public void onDismiss(View view) {

                                                                                                                                                        // This is the only place the flag is set; leaving
                                                                                                                                                        // the screen before this step leaves it at "false".
                                                                                                                                                        GetPrefs.setStringValue(GetPrefs.WalkThrough, "true",MainActivity.this);

                                                                                                                                                    }
                                                                                                                                                })
                                                                                                                                                .build();
                                                                                                                                        builder.show();
                                                                                                                                    }
                                                                                                                                })
                                                                                                                                .build();
                                                                                                                        builder.show();
                                                                                                                    }
                                                                                                                })
                                                                                                                .build();
                                                                                                        builder.show();
                                                                                                    }
                                                                                                })
                                                                                                .build();
                                                                                        builder.show();
                                                                                    }
                                                                                })
                                                                                .build();
                                                                        builder.show();
                                                                    }
                                                                })
                                                                .build();
                                                        builder.show();
                                                    }
                                                })
                                                .build();
                                        builder.show();
                                    }
                                })
                                .build();
                        builder.show();
                    }
                })
                .build();
        builder.show();

    }

    /**
     * Returns the screen to the first tab: it puts a new HomeFragment into the container and then
     * selects position 0 on the bar.
     */
    public void update() {
        HomeFragment myFragment1 = new HomeFragment();
        if (myFragment1 != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, myFragment1).commit();
        }

        // Selecting the tab may call the tab listener, which can build and commit yet another
        // HomeFragment on top of the one just committed.
        bottomBar.selectTabAtPosition(0,true);
     }

}

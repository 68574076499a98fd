/*
 * Hosts the signed-in user's main screen: a bottom bar that swaps home and loan-list fragments
 * into the content container, a side drawer whose header rows open other screens, and an
 * action-bar notification icon with an unread badge. onCreate reads the stored id and name plus
 * the device token, wires all listeners, shows the home fragment and posts the token to the server
 * while its stored status is still empty. onResume fetches the profile picture URL each time the
 * screen returns and loads it into the drawer header. On first use, a chain of guide overlays
 * walks through the bottom bar and then three drawer rows, and at the end stores a flag that stops
 * the tour. Server replies arrive on OkHttp's background thread and are handed to the UI thread
 * before any view is touched.
 */
package com.daldelin.www.finacri.UserApp;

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
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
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

import com.bumptech.glide.Glide;
import com.daldelin.www.finacri.AboutUsActivity;
import com.daldelin.www.finacri.BadgeDrawable;
import com.daldelin.www.finacri.BankInterestRatesActivity;
import com.daldelin.www.finacri.ContactUsActivity;
import com.daldelin.www.finacri.DocumentListCategoryActivity;
import com.daldelin.www.finacri.Firebase.AllNotificationActivity;
import com.daldelin.www.finacri.Firebase.DatabaseHandler;
import com.daldelin.www.finacri.Firebase.GetNotification;
import com.daldelin.www.finacri.R;
import com.daldelin.www.finacri.SelectCalculatorsActivity;
import com.daldelin.www.finacri.Tools.GetPrefs;
import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceOnClickListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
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
 * Implements View.OnClickListener so that one onClick method, switching on view id, serves all
 * eight drawer rows registered in onCreate.
 */
public class UserDashboardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Preferences that hold adv_id and Name; logOut blanks the id and the selection keys here.
     */
    SharedPreferences sharedpreferences;
    /**
     * Read once in onCreate; shown in the drawer header and sent as advisor_id in both server
     * posts. It is an empty string when the key was never stored, and it is still posted then.
     */
    public String Adv_Id;
    public String Adv_Name;
    LinearLayout linearLayout;

    /**
     * Device token and its registration status from GetPrefs; an empty status means the token has
     * not yet been accepted by the server.
     */
    public String token;
    public String status;
    private int All_Permission = 111;
    DrawerLayout drawer;
    /**
     * Drawer rows are kept as fields so that the drawer walkthrough can point at them after the
     * drawer opens.
     */
    RelativeLayout myLoan,calculator,bank_roi,creditcard,documentsforloan,aboutus,contactus,Logout;
    /**
     * Bottom-bar labels used only as targets for the first three walkthrough steps.
     */
    TextView home,kyc,add;
    /**
     * The progress bar and profile image live in the drawer header and are driven by
     * MyProfileDetails.
     */
    ProgressBar progressbar;
    ImageView back_button,ProfileImage;
    public String Cust_Name;
    /**
     * Assigned in onCreateOptionsMenu; item is the notification entry and item2 is the hidden
     * search entry.
     */
    MenuItem item,item2;
    String notification;
    View headerView;
    /**
     * Last profile picture URL from the adv_profile reply; optString makes it an empty string when
     * the key is missing.
     */
    String pic_url;


    SpaceNavigationView spaceNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        back_button = (ImageView) findViewById(R.id.back_button);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Private preferences file shared with the login screens; the keys read below are written
        // there.
        sharedpreferences = getSharedPreferences("CashCow", Context.MODE_PRIVATE);

        // Both reads default to an empty string, so the later calls always receive a String, not
        // null.
        Adv_Id = sharedpreferences.getString("adv_id", "");
        Adv_Name=sharedpreferences.getString("Name","");
        Log.e("Adv_ID", Adv_Id);

        token= GetPrefs.getInstance(this).getDeviceToken();
        Log.e("TOKEN", token);

        // Compared by length just below to decide whether the token still needs registering.
        status= GetPrefs.getInstance(this).getDeviceTokenStatus();

        home=(TextView)findViewById(R.id.home);
        kyc=(TextView)findViewById(R.id.kyc);
        add=(TextView)findViewById(R.id.add);

        spaceNavigationView=(SpaceNavigationView)findViewById(R.id.space);
        // Passes the saved bundle so the bar can restore its state when the activity is recreated.
        // This has to happen before the items are added.
        spaceNavigationView.initWithSaveInstanceState(savedInstanceState);
        // Item indexes follow the order of addition: HOME is 0 and MY LOANS is 1, which match the
        // branches in onItemClick.
        spaceNavigationView.addSpaceItem(new SpaceItem("HOME", R.drawable.ic_house_outline));
        spaceNavigationView.addSpaceItem(new SpaceItem("MY LOANS", R.drawable.ic_name));
        spaceNavigationView.setCentreButtonIcon(R.drawable.ic_add_black_24dp);
        spaceNavigationView.setActiveCentreButtonIconColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
        spaceNavigationView.setInActiveCentreButtonIconColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));


        spaceNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {

                // The centre button opens a separate activity and does not swap a fragment.
                startActivity(new Intent(getApplicationContext(),AllProductActivity.class));
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {

                // Each tap builds a new fragment instance. Indexes other than 0 and 1 are ignored.
                if(itemIndex==0){

                    replaceFragment(new UserHomeFragment());

                }else if(itemIndex==1){

                    replaceFragment(new UserMyLoanFragment());

                }
            }

            // Tapping the tab that is already selected does nothing, so the fragment on screen is
            // kept with its state.
            @Override
            public void onItemReselected(int itemIndex, String itemName) {


            }
        });

        // Shows the home fragment on every onCreate, recreation included, before any tab is
        // tapped.
        replaceFragment(new UserHomeFragment());

        // Register the device token with the server only once
        if(token.length()!=0 && status.length()==0){

            // When offline the post is skipped. The status stays empty, so the next onCreate tries
            // again; for example, token "x" with status "" is posted, and once the server answers
            // success 1 the status becomes "DONE" and later launches skip this block.
            if(isConnected()){

                TokenToServer();
            }
        }

        // The toolbar image toggles the drawer, so it stands in for the usual hamburger icon.
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);

                }
            }
        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The drawer's rows are plain views inside header 0, not menu items, which is why each
        // gets a click listener rather than using a navigation-item listener.
        headerView = navigationView.getHeaderView(0);


        LinearLayout profileLayout = (LinearLayout) headerView.findViewById(R.id.profilelayout);
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(), UserProfileActivity.class);
                startActivity(i);

            }
        });

        progressbar=(ProgressBar)headerView.findViewById(R.id.progressbar);
        ProfileImage=(ImageView)headerView.findViewById(R.id.ProfileImage);

        TextView User_ID =(TextView)headerView.findViewById(R.id.User_ID);
        // With no stored id the label shows only "User ID : ".
        User_ID.setText("User ID : "+Adv_Id);

        TextView UserName =(TextView)headerView.findViewById(R.id.UserName);
        UserName.setText(Adv_Name);

        myLoan=(RelativeLayout)headerView.findViewById(R.id.nav_myLoan);
        calculator=(RelativeLayout)headerView.findViewById(R.id.calculator);
        bank_roi=(RelativeLayout)headerView.findViewById(R.id.bank_roi);
        creditcard=(RelativeLayout)headerView.findViewById(R.id.nav_CC);
        documentsforloan=(RelativeLayout)headerView.findViewById(R.id.documentsforloan);
        aboutus=(RelativeLayout)headerView.findViewById(R.id.aboutus);
        contactus=(RelativeLayout)headerView.findViewById(R.id.contactus);
        Logout=(RelativeLayout)headerView.findViewById(R.id.Logout);
        ImageView ccNewImage = (ImageView) headerView.findViewById(R.id.nav_CCnew);
        ImageView birNewImage = (ImageView) headerView.findViewById(R.id.bir_new);
        // Plays the animated GIF from raw resources on the two markers that highlight drawer rows.
        Glide.with(this)
                .load(R.raw.newgif)
                .into(ccNewImage);
        Glide.with(this)
                .load(R.raw.newgif)
                .into(birNewImage);

        // All eight rows go to this activity's onClick, which picks the destination by view id and
        // then closes the drawer.
        myLoan.setOnClickListener(this);
        calculator.setOnClickListener(this);
        bank_roi.setOnClickListener(this);
        creditcard.setOnClickListener(this);
        documentsforloan.setOnClickListener(this);
        aboutus.setOnClickListener(this);
        contactus.setOnClickListener(this);
        Logout.setOnClickListener(this);

        Log.e("WalkThroughUser",GetPrefs.getStringValue(GetPrefs.WalkThroughUser, "false", UserDashboardActivity.this));
        // The flag defaults to "false" and is set to "true" only when the last drawer step is
        // dismissed. Any stored value other than "false", ignoring case, skips the tour, and
        // abandoning the tour midway replays it on the next launch.
        if(GetPrefs.getStringValue(GetPrefs.WalkThroughUser, "false", UserDashboardActivity.this).equalsIgnoreCase("false")){
            ShowCaseView();
        }

    }

    /**
     * Swaps the fragment in the content container without adding to the back stack, so the logged
     * entry count stays 0 for these swaps and back never returns to the previous tab.
     */
    private void replaceFragment(Fragment fragment) {

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.contentContainer, fragment);
        fragmentTransaction.commit();
        Log.e("Stack", String.valueOf(manager.getBackStackEntryCount()));


    }

    /**
     * Posts the secret key, advisor id and token as a form to fcmregister.php under the base URL.
     * The call is asynchronous, and the status is stored as "DONE" only when the reply carries
     * success 1.
     */
    private void TokenToServer(){

        OkHttpClient client = new OkHttpClient();

        RequestBody formBody;
        formBody = new FormBody.Builder()
                .add("secret_key",getString(R.string.SecretKey))
                .add("advisor_id",Adv_Id)
                .add("token",token)
                .build();



        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl) + "fcmregister.php")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure nothing is stored, so the empty status makes onCreate retry
                // on a later launch.
                call.cancel();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's thread, since it can be read only once and
                // network work must stay off the UI thread; only the resulting string is passed to
                // runOnUiThread.
                final String myResponse = response.body().string();

                UserDashboardActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {


                            JSONObject jsonObject = new JSONObject(myResponse);

                            Log.e("TOKEN STATUS",myResponse);

                            // optInt yields 0 when the key is missing or not numeric, so a reply
                            // such as {"success":0} or {} leaves the status empty and the token is
                            // posted again later.
                            int success = jsonObject.optInt("success");
                            if (success == 1) {

                                GetPrefs.getInstance(getApplicationContext()).saveDeviceTokenStatus("DONE");
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON is only logged, and the status is not
                            // saved.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    /**
     * True only when an active network exists and is fully connected; onCreate uses it to gate the
     * token post.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return  (networkInfo != null && networkInfo.isConnected());
    }

    @Override
    public void onBackPressed() {
// Back first closes an open drawer; only with the drawer closed does it ask whether to exit.
if(drawer.isDrawerOpen(GravityCompat.START)){

    drawer.closeDrawer(GravityCompat.START);
}else{

    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    alertDialog.create();
    alertDialog.setMessage("Are you sure you want to Exit?");
    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

            // "Yes" brings up the home screen with ACTION_MAIN and CATEGORY_HOME rather than
            // finishing, so this activity stays in its task and resumes as it was.
            Intent a = new Intent(Intent.ACTION_MAIN);
            a.addCategory(Intent.CATEGORY_HOME);

            startActivity(a);
        }
    });
    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            return;
        }
    });
    alertDialog.show();
}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_user, menu);

        // Keeps references to the notification and search entries; search is hidden on this
        // screen.
        item = menu.findItem(R.id.notification);
        item2=menu.findItem(R.id.search);
        item2.setVisible(false);


        linearLayout = (LinearLayout) item.getActionView();
        // The cast needs the notification icon to be a layer-list; any other drawable type would
        // throw a ClassCastException here.
        LayerDrawable icon = (LayerDrawable) item.getIcon();

        int notificationcount = 0;

        // Reads every stored notification from the local database each time the menu is built. In
        // this class the badge is set only here, so it changes only when the menu is built again.
        DatabaseHandler databaseHandler = new DatabaseHandler(UserDashboardActivity.this);
        List<GetNotification> list = databaseHandler.getAllNotification();

        // Count notifications that have not been read yet
        for (GetNotification value : list) {
            String log = "Id: " + value.getId() + " ,Title: " + value.getTitle() + " ,desc: " + value.getmsg() + " ,notify " + value.getNotify() + " ,read " + value.getRead_not();

            Log.d("Name: ", log);

            // A notification counts as unread when its read marker is empty; for example, markers
            // "", "" and "1" give a count of 2.
            if(value.getRead_not().length() ==0){

                notificationcount++;
            }
        }

        Log.d("notificationcount: ", notificationcount + "" );

        // Writes the count into the badge layer of the icon obtained above.
        setBadgeCount(this, icon, notificationcount);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The notification entry opens the full list. Every item, this one included, still goes to
        // the superclass call below.
        if (id == R.id.notification) {

            Intent i = new Intent(getApplicationContext(), AllNotificationActivity.class);
            startActivity(i);
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate and on every return to the screen, so a picture changed in the
        // profile screen shows up when the user comes back.
        MyProfileDetails();
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Unlike isConnected, this also returns true while a connection is still being set up.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Shows the header spinner, posts the secret key and advisor id to adv_profile.php, and loads
     * profile_pic_url into the header image. If the URL is empty, it shows the default icon
     * instead.
     */
    public void MyProfileDetails() {


        progressbar.setVisibility(View.VISIBLE);
        OkHttpClient client = new OkHttpClient();

        RequestBody formBody = new FormBody.Builder()
                .add("secret_key", getString(R.string.SecretKey))
                .add("advisor_id", Adv_Id)
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl) + "adv_profile.php")
                .post(formBody)
                .build();

        client.newCall(request)

                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The failure callback runs off the UI thread, so hiding the spinner is
                        // posted to it.
                        call.cancel();

                        Log.e("Close", "Close");

                        UserDashboardActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressbar.setVisibility(View.INVISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {

                        final String myResponse = response.body().string();
                        UserDashboardActivity.this.runOnUiThread(new Runnable() {


                            @Override
                            public void run() {
                                try {

                                    JSONObject jsonObject = new JSONObject(myResponse);
                                    pic_url = jsonObject.optString("profile_pic_url");

                                    // An empty URL, including a missing key, goes to the
                                    // default-icon branch.
                                    if (!pic_url.equals("")) {


                                        // Both caches are skipped so that a picture re-uploaded
                                        // under the same URL is downloaded again. The image is
                                        // scaled to 200 by 200, centre-cropped, and shows the
                                        // default icon while loading.
                                        Picasso.with(getApplicationContext())
                                                .load(pic_url)
                                                .resize(200, 200).networkPolicy(NetworkPolicy.NO_CACHE)
                                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                .placeholder(R.drawable.ic_user_default)
                                                .error(R.drawable.ic_user_default)
                                                .centerCrop()
                                                .into(ProfileImage, new com.squareup.picasso.Callback() {
                                                    @Override
                                                    public void onSuccess() {

                                                        progressbar.setVisibility(View.INVISIBLE);
                                                    }

                                                    @Override
                                                    public void onError() {

                                                        Picasso.with(getApplicationContext())
                                                                .load(R.drawable.ic_user_default)
                                                                .error(R.drawable.ic_user_default).into(ProfileImage);

                                                        progressbar.setVisibility(View.INVISIBLE);
                                                    }
                                                });
                                    } else {
                                        // No URL, so the spinner is hidden at once and the default
                                        // icon is shown.
                                        progressbar.setVisibility(View.INVISIBLE);
                                        Picasso.with(getApplicationContext())
                                                .load(R.drawable.ic_user_default)
                                                .error(R.drawable.ic_user_default)
                                                .into(ProfileImage);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                });
    }

    /**
     * Asks for confirmation first. "Yes" blanks the id and the two selection keys, then opens
     * UserAdvisorSelection and closes this task's activities with finishAffinity. "No" has a null
     * listener, so the dialog simply closes.
     */
    public void logOut() {
        android.app.AlertDialog.Builder alertexit = new android.app.AlertDialog.Builder(UserDashboardActivity.this);

        alertexit.setPositiveButton("Yes", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("", "");
                        editor.putString("adv_id", "");
                        editor.putString("userstypesaved", "");
                        editor.putString("userselection", "");

                        // apply writes the blanks in the background, and the in-memory values are
                        // visible at once to the next screen's reads.
                        editor.apply();
                        Intent i = new Intent(getApplicationContext(), UserAdvisorSelection.class);
                        startActivity(i);
                        finish();
                        finishAffinity();

                    }
                });
        alertexit.setNegativeButton("No", null);

        alertexit.setIcon(R.mipmap.ic_launcher);
        alertexit.setTitle(R.string.app_name);
        alertexit.setMessage("Do you want to logout?");
        alertexit.show();
    }

    /**
     * Puts a BadgeDrawable showing count into the icon's ic_badge layer. An existing BadgeDrawable
     * in that layer is reused, so building the menu again only updates the number.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {

        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        // The instanceof test is false for null, so a missing layer or a layer of another type
        // both get a new badge.
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        // mutate gives this icon its own drawable state, so changing the layer does not alter
        // other drawables loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Shows four overlays one after another: home, my loans, the centre button and the menu image.
     * Each is dismissed by tapping its target, and each onDismiss builds the next, so they appear
     * strictly in order.
     */
    public void ShowCaseView(){

        new GuideView.Builder(this)
                .setTitle("Home")
                .setContentText(" Grab New Offers & Check your Dashboard")
                .setGravity(Gravity.auto)
                .setDismissType(DismissType.targetView)
                .setTargetView(home)
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {

                        new GuideView.Builder(UserDashboardActivity.this)
                                .setTitle("MY LOANS")
                                .setContentText("Here is the listing of all applied loans")
                                .setGravity(Gravity.auto)
                                .setDismissType(DismissType.targetView)
                                .setTargetView(kyc)
                                .setGuideListener(new GuideListener() {

                                    @Override
                                    public void onDismiss(View view) {
                                        new GuideView.Builder(UserDashboardActivity.this)
                                                .setTitle("Apply For Loan")
                                                .setContentText("Just one click to apply for any type of loan!")
                                                .setGravity(Gravity.auto)
                                                .setDismissType(DismissType.targetView)
                                                .setTargetView(add)
                                                .setGuideListener(new GuideListener() {

                                                    @Override
                                                    public void onDismiss(View view) {
                                                        new GuideView.Builder(UserDashboardActivity.this)
                                                                .setTitle("Menu")
                                                                .setContentText("Tap on Menu to Explore more Features")
                                                                .setGravity(Gravity.auto)
                                                                .setDismissType(DismissType.targetView)
                                                                .setTargetView(back_button)
                                                                .setGuideListener(new GuideListener() {

                                                                    @Override
                                                                    public void onDismiss(View view) {

                                                                        // Open the drawer and continue the walkthrough inside it
                                                                        new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {

                                                                                drawer.openDrawer(GravityCompat.START);

                                                                                NavigationView(myLoan,calculator,bank_roi,creditcard,documentsforloan,aboutus,contactus,Logout);
                                                                            }
                                                                        }, 1000);


                                                                    }
                                                                })
                                                                .build()
                                                                .show();
                                                    }
                                                })
                                                .build()
                                                .show();
                                    }
                                })
                                .build()
                                .show();
                    }
                })
                .build()
                .show();
    }

    /**
     * Shows three overlays in order, on the calculator, interest-rate and documents rows, each
     * dismissed by tapping outside it. The other rows are received but not targeted.
     */
    public void NavigationView(final RelativeLayout myLoan, final RelativeLayout calculator, final RelativeLayout bank_roi, final RelativeLayout creditcard, final RelativeLayout documentsforloan, final RelativeLayout aboutus, final RelativeLayout contactus, final RelativeLayout Logout) {

        new GuideView.Builder(this)

                .setTitle("Calculators")
                .setContentText("Compare & Calculate Loan EMI")
                .setGravity(Gravity.auto)
                .setDismissType(DismissType.outside)
                .setTargetView(calculator)
                .setGuideListener(new GuideListener() {

                    @Override
                    public void onDismiss(View view) {

                        new GuideView.Builder(UserDashboardActivity.this)

                                .setTitle("Interest Rates")
                                .setContentText("Check out Latest Rates of all Banks & NBFCs")
                                .setGravity(Gravity.auto)
                                .setDismissType(DismissType.outside)
                                .setTargetView(bank_roi)
                                .setGuideListener(new GuideListener() {

                                    @Override
                                    public void onDismiss(View view) {

                                        new GuideView.Builder(UserDashboardActivity.this)

                                                .setTitle("Loan Documents")
                                                .setContentText("Product Wise Loan Documents")
                                                .setGravity(Gravity.auto)
                                                .setDismissType(DismissType.outside)
                                                .setTargetView(documentsforloan)
                                                .setGuideListener(new GuideListener() {

                                                    @Override
                                                    public void onDismiss(View view) {

                                                        // Stored only after the third drawer step closes, so
                                                        // the check in onCreate skips the tour from then on.
                                                        GetPrefs.setStringValue(GetPrefs.WalkThroughUser, "true",UserDashboardActivity.this);

                                                    }
                                                })
                                                .build()
                                                .show();
                                    }
                                })
                                .build()
                                .show();
                    }
                })
                .build()
                .show();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.nav_myLoan:
                startActivity(new Intent(getApplicationContext(),UserLeadListActivity.class));
                break;
            case R.id.calculator:
                startActivity(new Intent(getApplicationContext(), SelectCalculatorsActivity.class));
                break;

            case R.id.bank_roi:
                startActivity(new Intent(getApplicationContext(), BankInterestRatesActivity.class));
                break;
            case R.id.documentsforloan:
                startActivity(new Intent(getApplicationContext(), DocumentListCategoryActivity.class));
                break;

            case R.id.nav_CC:
                startActivity(new Intent(getApplicationContext(), ApplyCreditCardActivity.class));
                break;
            case R.id.Logout:
                logOut();
                break;
            case R.id.aboutus:
                startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
                break;
            case R.id.contactus:
                startActivity(new Intent(getApplicationContext(), ContactUsActivity.class));
                break;

        }
        // Runs after every click, including logout and unmatched ids, so the drawer closes while
        // the new screen or dialog appears.
        drawer.closeDrawer(GravityCompat.START);
    }
}

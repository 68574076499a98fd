/*
 * Robolectric tests that drive the advisor app's screens against a server from Backend.fresh. The
 * server records each request, so assertions can read the parameters last sent to an endpoint and
 * how many answers it gave. setUp signs in through preferences, marks the walkthrough as seen and
 * grants storage permissions, so most tests open MainActivity straight into its normal state.
 * Tests seed data through RestJsonClient and build activities from intents. Screens are read back
 * as text by flattening their visible TextViews. Waits go through Backend helpers because network
 * answers arrive on other threads and reach the main looper later.
 */
package com.daldelin.www.finacri;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldelin.www.finacri.Tools.GetPrefs;
import com.daldelin.www.finacri.Tools.RestJsonClient;
import com.daldelin.www.finacri.UserApp.UserAdvisorSelection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvisorAppTest {

    /**
     * Base address that post prepends to endpoint names when seeding data.
     */
    private static final String URL = "https://www.advisor-api.example/app/";
    /**
     * Stage screen expected for each lead, in the order used by the leads-tab and search tests:
     * 501 and 503 open LeadStageActivity, 506 and 507 open PlBlLeadStageActivity, 510 opens
     * CC_LeadStageActivity.
     */
    private static final Class<?>[] STAGES = {LeadStageActivity.class, LeadStageActivity.class, PlBlLeadStageActivity.class,
            PlBlLeadStageActivity.class, CC_LeadStageActivity.class};
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = Backend.fresh();
        app = RuntimeEnvironment.getApplication();
        // Signs in only by writing preferences, with no login screen or request involved.
        signIn("1002");
        // With the flag true, MainActivity opens without its guides; the walkthrough test sets it
        // back to false.
        GetPrefs.setStringValue(GetPrefs.WalkThrough, "true", app);
        // Granted up front so no test meets a runtime permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Uploads a profile picture first. Then checks the drawer header, each drawer row's screen,
     * each bottom tab's fragment and the toolbar search.
     */
    @Test
    public void drawerHeaderRowsTabsAndSearchOpenTheirScreens() throws Exception {
        File pic = new File(app.getCacheDir(), "me.png");
        // The raw resource is copied into the cache because post2 sends files by path, and a raw
        // resource has no path of its own.
        Files.copy(app.getResources().openRawResource(R.raw.star_new), pic.toPath(), StandardCopyOption.REPLACE_EXISTING);
        post(true, "upload_profile_pic.php", "advisor_id", "1002", "profile_pic", pic.getPath());

        MainActivity main = main(null);
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        ImageView picture = header.findViewById(R.id.ProfileImage);
        // Advances main-looper time in 100 ms steps until the header image holds a bitmap of width
        // 200.
        Backend.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 200;
        });
        assertEquals(View.VISIBLE, header.findViewById(R.id.certifiedadvisor).getVisibility());
        assertEquals("Rahul Mehta", text(header.findViewById(R.id.UserName)));
        assertEquals("1002", text(header.findViewById(R.id.User_ID)));

        int[] rows = {R.id.calculator, R.id.bank_roi, R.id.creditcard, R.id.personalloan, R.id.MyPayout, R.id.payoutslabs,
                R.id.bankcodes, R.id.documentsforloan, R.id.refernearn, R.id.aboutus, R.id.contactus};
        Class<?>[] screens = {SelectCalculatorsActivity.class, BankInterestRatesActivity.class, AllCreditCardActivity.class,
                AllPersonalLoansActivity.class, PayoutTabActivity.class, SlabsActivity.class, DaldelinBankCodes.class,
                DocumentListCategoryActivity.class, ReferFriendWithCodeActivity.class, AboutUsActivity.class, ContactUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            header.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against exactly the intent it produced.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // tab idles the looper first, so pending fragment transactions have been committed before
        // the check.
        assertTrue(tab(main) instanceof HomeFragment);
        int[] tabs = {R.id.tab_lead, R.id.tab_kyc, R.id.tab_report, R.id.tab_home};
        Class<?>[] fragments = {LeadDetailsFragment.class, KycFragment.class, ReportsFragment.class, HomeFragment.class};
        // The tabs end on tab_home, so the loop also checks that going back to home replaces the
        // reports fragment.
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(fragments[i], tab(main).getClass());
        }

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        assertEquals(LeadSearch.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clears the walkthrough flag so MainActivity starts its guides, then clicks through them one
     * by one while recording their titles.
     */
    @Test
    public void walkthroughRunsBarThenDrawerAndIsSavedAtItsEnd() {
        GetPrefs.setStringValue(GetPrefs.WalkThrough, "false", app);
        MainActivity main = main(null);
        List<String> titles = new ArrayList<>();
        // guide searches the window afresh after each click, so the loop ends once no GuideView is
        // left.
        for (GuideView guide = guide(main); guide != null; guide = guide(main)) {
            // The flag must stay false while any guide is still showing.
            assertEquals("false", GetPrefs.getStringValue(GetPrefs.WalkThrough, "false", app));
            // The title is read as the first child of the guide's first child.
            titles.add(text(((ViewGroup) guide.getChildAt(0)).getChildAt(0)));
            guide.performClick();
            // One second of looper time lets the dismissal and the next guide's appearance run
            // before the next search.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Fourteen titles: five for the bar first, then nine for the drawer.
        assertEquals(Arrays.asList("Home", "Leads", "KYC", "Reports", "Menu", "Calculators", "My Payout", "Interest Rates",
                "Credit Card", "Personal Loan", "Payout Slabs", "Banks Code", "Loan Documents", "Refer & Earn"), titles);
        frames(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals("true", GetPrefs.getStringValue(GetPrefs.WalkThrough, "false", app));
        // A second MainActivity, built now that the flag is true, must show no guide.
        assertNull(guide(main(null)));
    }

    @Test
    public void backAsksBeforeLeavingAndLogoutEndsTheSession() {
        MainActivity main = main(null);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // back_button opens the drawer. frames lets its slide finish, so isDrawerOpen reports the
        // settled state.
        main.findViewById(R.id.back_button).performClick();
        frames(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back only closes it and shows no dialog.
        main.onBackPressed();
        frames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());

        // With the drawer closed, back asks first. Confirming starts the home screen rather than
        // just finishing.
        main.onBackPressed();
        android.support.v7.app.AlertDialog exit = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle();
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.Logout).performClick();
        // Logout asks for confirmation first, so nothing is started until its positive button is
        // clicked.
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle();
        assertEquals(UserAdvisorSelection.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Both keys are read with a null default, so getting an empty value shows they were
        // overwritten rather than removed.
        assertEquals("", app.getSharedPreferences("CashCow", Context.MODE_PRIVATE).getString("adv_id", null));
        assertEquals("", app.getSharedPreferences("CashCow", Context.MODE_PRIVATE).getString("userstypesaved", null));
    }

    @Test
    public void notiExtraChoosesTheTab() {
        // noti and fragments are parallel arrays: no extra, 1 and 7 give home, while 2, 3 and 4
        // give leads, KYC and reports.
        String[] notis = {null, "1", "2", "3", "4", "7"};
        Class<?>[] fragments = {HomeFragment.class, HomeFragment.class, LeadDetailsFragment.class, KycFragment.class,
                ReportsFragment.class, HomeFragment.class};
        for (int i = 0; i < notis.length; i++) {
            // The noti value is the assertion message, so a failure names the extra that chose the
            // wrong tab.
            assertEquals(notis[i], fragments[i], tab(main(notis[i])).getClass());
        }
    }

    @Test
    public void homeShowsLeadTotalsAndReportsThoseOfTheChosenMonth() {
        MainActivity main = main(null);
        ListView home = main.findViewById(R.id.lsdListView);
        // Waits until the summary list has its five rows; row flattens each row's visible texts,
        // one per line.
        Backend.waitUntil(() -> home.getCount() == 5);
        assertEquals("HL\nTotal Count : 4\nLoan Amount : \u20b9 15700000\n", row(home, 0));
        // A product can show a count of 2 with a total amount of 0.
        assertEquals("CC\nTotal Count : 2\nLoan Amount : \u20b9 0\n", row(home, 4));

        main.findViewById(R.id.tab_report).performClick();
        // Waits for the second lead_summary.php answer, the one triggered by opening the reports
        // tab.
        Backend.waitForAnswer(server, "lead_summary.php", 2);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the + 1 to match the month that was sent.
        assertEquals(String.valueOf(now.get(Calendar.MONTH) + 1), server.last("lead_summary.php").get("month"));
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), server.last("lead_summary.php").get("year"));

        View reports = tab(main).getView();
        Spinner month = reports.findViewById(R.id.month), year = reports.findViewById(R.id.year);
        // Month index 10 must send month 11. The year index is the current year minus 2026, which
        // expects years to be listed newest first with the current one at index 0.
        month.setSelection(10);
        year.setSelection(now.get(Calendar.YEAR) - 2026);
        // Each spinner change sends its own request, so the wait is for the last request to carry
        // both new values.
        Backend.waitUntil(() -> "11".equals(server.last("lead_summary.php").get("month"))
                && "2026".equals(server.last("lead_summary.php").get("year")));
        ListView list = reports.findViewById(R.id.lsdListView);
        // Waiting for 3200000 in row 0 ensures the list shows month 11's answer and not the
        // earlier one.
        Backend.waitUntil(() -> row(list, 0).contains("3200000"));
        assertEquals("HL\nTotal Count : 1\nLoan Amount : \u20b9 3200000\n", row(list, 0));
        assertEquals("BL\nTotal Count : 1\nLoan Amount : \u20b9 1500000\n", row(list, 3));
        // A product without leads that month still has a row, with both values 0.
        assertEquals("PL\nTotal Count : 0\nLoan Amount : \u20b9 0\n", row(list, 2));
    }

    @Test
    public void leadsTabListsLeadsAndOpensTheStageScreenOfTheirProduct() {
        // noti 2 opens MainActivity directly on the leads tab.
        MainActivity main = main("2");
        ListView list = main.findViewById(R.id.leadListView);
        // A fresh server holds 13 leads for user 1002; the add test expects 14 after one more.
        Backend.waitUntil(() -> list.getCount() == 13);
        // Rows are found by lead id rather than index, so the checks do not depend on list order.
        // A row's last line is its status.
        assertTrue(row(list, position(list, "504")).endsWith("Lead Rejected at Legal\n"));
        assertTrue(row(list, position(list, "505")).endsWith("Case Disbursed\n"));
        String[] leads = {"501", "503", "506", "507", "510"};
        for (int i = 0; i < leads.length; i++) {
            openLead(list, leads[i]);
            assertStage(main, STAGES[i], leads[i]);
        }
    }

    @Test
    public void addedLeadShowsInTheLeadsTab() {
        MainActivity main = main("2");
        // The fab starts AddNewLead, and the test builds it from that very intent.
        main.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        AddNewLead add = Robolectric.buildActivity(AddNewLead.class, next).setup().get();
        EditText name = add.findViewById(R.id.lead_name), contact = add.findViewById(R.id.lead_contact),
                amount = add.findViewById(R.id.lead_product_value);
        name.setText("Ravi Kumar");
        contact.setText("12345");
        amount.setText("1800000");
        ((Spinner) add.findViewById(R.id.product)).setSelection(3);
        // Product index 3 must send product_name Business Loan, as asserted below.
        add.findViewById(R.id.submit).performClick();
        // The five-digit contact is refused on the field. The later wait for a single add_lead.php
        // answer shows this submit sent nothing.
        assertEquals("Please enter a valid mobile number", contact.getError());
        contact.setText("9812300999");
        add.findViewById(R.id.submit).performClick();
        Backend.waitForAnswer(server, "add_lead.php", 1);
        assertEquals("Business Loan", server.last("add_lead.php").get("product_name"));
        assertTrue(add.isFinishing());

        next = shadowOf(add).getNextStartedActivity();
        // After success, AddNewLead finishes and starts MainActivity with noti 2, landing on the
        // leads tab.
        assertEquals("2", next.getStringExtra("noti"));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = again.findViewById(R.id.leadListView);
        Backend.waitUntil(() -> list.getCount() == 14);
        // The new lead gets id 603 and is listed first, above the 13 seeded ones.
        assertTrue(row(list, 0).startsWith("Ravi Kumar\nLead ID : 603\n(Business Loan of Ravi Kumar)\nContact no : 9812300999\n"));
    }

    @Test
    public void leadWithAnEmptyNameShowsInTheLeadsTabAndSearch() throws Exception {
        // Seeds a lead with an empty lead_name through the plain form post.
        post(false, "add_lead.php", "advisor_id", "1002", "lead_name", "", "lead_contact", "9812300777",
                "product_name", "Home Loan", "lead_product_value", "2500000");
        ListView list = main("2").findViewById(R.id.leadListView);
        Backend.waitUntil(() -> list.getCount() == 14);
        // The blank name leaves the row's first line and the name in the brackets empty, but those
        // lines are still shown.
        assertTrue(row(list, position(list, "603")).startsWith("\nLead ID : 603\n(Home Loan of )\n"));
        RecyclerView hits = search(Robolectric.buildActivity(LeadSearch.class).setup().get(), "9812300777");
        // The lead is also found by its mobile number. The blank name adds an empty line between
        // the product code and the lead id.
        assertEquals("HL\n\nLead ID : 603\nMobile  : 9812300777\n", row(hits.getChildAt(0)));
    }

    @Test
    public void searchShowsHitsAndOpensTheStageScreenOfTheirProduct() {
        LeadSearch search = Robolectric.buildActivity(LeadSearch.class).setup().get();
        // A lower-case keyword finds the capitalised name, so matching ignores case.
        RecyclerView list = search(search, "meera");
        assertEquals(1, list.getChildCount());
        assertEquals("CC\nMeera Das\nLead ID : 510\nMobile  : 9812300510\n", row(list.getChildAt(0)));
        // nodatafound stays hidden while there are hits and shows for a search with none.
        assertFalse(search.findViewById(R.id.nodatafound).isShown());
        assertEquals(0, search(search, "Priya").getChildCount());
        assertTrue(search.findViewById(R.id.nodatafound).isShown());
        String[] names = {"Amit", "Rohan", "Neha", "Vikram", "Meera"}, leads = {"501", "503", "506", "507", "510"};
        for (int i = 0; i < names.length; i++) {
            // Each search replaces the earlier hits, so child 0 is the match for the current name.
            search(search, names[i]).getChildAt(0).performClick();
            assertStage(search, STAGES[i], leads[i]);
        }
    }

    @Test
    public void certifiedAdvisorSeesTicksAndOpensDocumentScreens() throws Exception {
        // noti 3 opens the KYC tab, which asks kyc_status.php for each document's tick.
        MainActivity main = main("3");
        Backend.waitForAnswer(server, "kyc_status.php", 1);
        assertTick(main, R.id.tickaadhar, R.drawable.ic_checked);
        assertTick(main, R.id.tickpan, R.drawable.ic_pending);
        assertTick(main, R.id.tickchq, R.drawable.ic_pending);
        // A checked document's card is disabled, while pending ones open their screens.
        assertFalse(main.findViewById(R.id.Aadharcard).isEnabled());
        main.findViewById(R.id.Pancard).performClick();
        assertEquals(PanCardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.cheque).performClick();
        assertEquals(ChequeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        File img = new File(app.getCacheDir(), "aadhar.png");
        Files.copy(app.getResources().openRawResource(R.raw.star_new), img.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Uploading an aadhar image through the multipart post moves that document back to
        // pending.
        post(true, "kyc_upload.php", "advisor_id", "1002", "kyc_type", "1", "img", img.getPath());
        main.findViewById(R.id.tab_home).performClick();
        // Leaving the KYC tab and returning makes it fetch the status again, as the second
        // kyc_status.php answer shows.
        main.findViewById(R.id.tab_kyc).performClick();
        Backend.waitForAnswer(server, "kyc_status.php", 2);
        assertTick(main, R.id.tickaadhar, R.drawable.ic_pending);
        main.findViewById(R.id.Aadharcard).performClick();
        assertEquals(AadharActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uncertifiedAdvisorGetsTheCertificationFormUntilRequestSent() throws Exception {
        // Registers a new advisor through the form post and signs in with the adv_id the server
        // returns, replacing user 1002.
        signIn(post(false, "adv_register.php", "adv_name", "Kiran Shah", "adv_phone", "9876500077", "adv_email",
                "kiran@mail.example", "adv_pass", "pass1234", "is_advisor_customer", "2").getString("adv_id"));
        MainActivity main = main("3");
        Backend.waitForAnswer(server, "adv_profile.php", 2);
        // Closing the dialog that appears after the profile fetch leaves the home tab showing.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_dialouge).performClick();
        assertTrue(tab(main) instanceof HomeFragment);

        main.findViewById(R.id.tab_kyc).performClick();
        // Each visit to the KYC tab repeats the profile fetch and shows the form again.
        Backend.waitForAnswer(server, "adv_profile.php", 3);
        android.app.Dialog form = ShadowDialog.getLatestDialog();
        // Submitting with blanks puts an error on the first answer field.
        form.findViewById(R.id.submit_masg).performClick();
        assertEquals("Please Enter Something!", ((EditText) form.findViewById(R.id.a1)).getError());
        // Each answer embeds its view id, so the test can find it in the request text.
        for (int a : new int[]{R.id.a1, R.id.a2, R.id.a3, R.id.a4}) {
            ((EditText) form.findViewById(a)).setText("answer " + a);
        }
        form.findViewById(R.id.submit_masg).performClick();
        Backend.waitForAnswer(server, "request_form.php", 1);
        // request_text puts each question with its answer on the next line.
        assertTrue(server.last("request_form.php").get("request_text").contains("Which city do you work in?\nanswer " + R.id.a3));
        assertFalse(form.isShowing());
        // A success dialog replaces the form, and two seconds of looper time close it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(row(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Submitted Successfully"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        main.findViewById(R.id.tab_home).performClick();
        main.findViewById(R.id.tab_kyc).performClick();
        Backend.waitForAnswer(server, "adv_profile.php", 4);
        // Once the request is sent, the KYC tab shows a toast instead of the form, and document
        // cards start nothing.
        assertEquals("Already submitted, Please wait we will contact you soon!", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.cheque).performClick();
        assertEquals("Please wait we will contact you soon!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * commit writes synchronously, so the next activity built already sees these values.
     */
    private void signIn(String advId) {
        app.getSharedPreferences("CashCow", Context.MODE_PRIVATE).edit().putString("adv_id", advId).putString("Name", "Rahul Mehta")
                .putString("Mobileno", "9876500002").putString("userstypesaved", "2").commit();
    }

    /**
     * Changes server data outside the app. fields are name, value pairs in order and always follow
     * secret_key. An odd count throws ArrayIndexOutOfBoundsException. multipart selects post2, so
     * img and profile_pic values go as files.
     */
    private static org.json.JSONObject post(boolean multipart, String endpoint, String... fields) throws Exception {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("secret_key", "YOUR_SECRET_KEY"));
        for (int i = 0; i < fields.length; i += 2) {
            pairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
        return multipart ? RestJsonClient.post2(URL + endpoint, pairs) : RestJsonClient.post(URL + endpoint, pairs);
    }

    private MainActivity main(String noti) {
        Intent intent = new Intent(app, MainActivity.class);
        // The extra is set only when noti is given, so null covers the start without it.
        if (noti != null) {
            intent.putExtra("noti", noti);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Idles first so queued transactions and callbacks run, then returns whatever fills the
     * content container.
     */
    private static android.support.v4.app.Fragment tab(MainActivity main) {
        Backend.idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    /** Draws the screen over half a second, so the drawer's slide runs. */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // A bitmap-backed canvas lets draw run. The loop gives 30 steps of 20 ms of looper time,
        // 600 ms in all, with a full draw after each step.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
    }

    private static GuideView guide(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Only direct children of the decor view are searched. The first GuideView found is
        // returned, or null if there is none.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                return (GuideView) decor.getChildAt(i);
            }
        }
        return null;
    }

    private RecyclerView search(LeadSearch search, String keyword) {
        // Reads the answer count before clicking and waits for one more, so the method returns
        // only after this keyword's answer.
        int answers = server.count("lead_search.php") + 1;
        ((EditText) search.findViewById(R.id.search_text)).setText(keyword);
        search.findViewById(R.id.search_button).performClick();
        Backend.waitForAnswer(server, "lead_search.php", answers);
        return search.findViewById(R.id.recycler_view);
    }

    private static int position(ListView list, String leadId) {
        for (int i = 0; i < list.getCount(); i++) {
            // Matching the whole line with its newline keeps lead 50 from matching a row for 501.
            // The method fails the test if no row matches.
            if (row(list, i).contains("Lead ID : " + leadId + "\n")) {
                return i;
            }
        }
        throw new AssertionError("no lead " + leadId);
    }

    private static void openLead(ListView list, String leadId) {
        int i = position(list, leadId);
        // A freshly built row view and the position as id go to the list's item listener, as a tap
        // would.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static void assertStage(Activity from, Class<?> stage, String leadId) {
        // Reads and removes the next started intent, then checks its target class and its lead_id
        // extra.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(stage.getName(), next.getComponent().getClassName());
        assertEquals(leadId, next.getStringExtra("lead_id"));
    }

    private static void assertTick(Activity main, int tick, int drawable) {
        // Compares the resource id Robolectric records as the drawable's source, not its pixels.
        assertEquals(drawable, shadowOf(((ImageView) main.findViewById(tick)).getDrawable()).getCreatedFromResId());
    }

    private static String row(ListView list, int i) {
        // The row view is built from the adapter, so rows that are off screen can be read too.
        return row(list.getAdapter().getView(i, null, list));
    }

    /**
     * Depth-first over visible children only. Each TextView adds its text and a newline, so texts
     * HL and Total Count : 4 give "HL\nTotal Count : 4\n". Hidden subtrees and views that are
     * neither TextView nor ViewGroup add nothing.
     */
    private static String row(View view) {
        if (view instanceof TextView) {
            return text(view) + "\n";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                s.append(row(((ViewGroup) view).getChildAt(i)));
            }
        }
        return s.toString();
    }

    private static String text(View view) {
        // A view that is not a TextView fails with ClassCastException.
        return ((TextView) view).getText().toString();
    }
}

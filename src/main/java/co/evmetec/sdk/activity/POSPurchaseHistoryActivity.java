/*
 * Shows purchase history in five tabs and lets the user print or export it. The export menu opens
 * a dialog listing options from KioskViewModel plus a date-range entry; picking the range opens a
 * date picker that builds a range option, and any other entry prints straight away. printHistory
 * sends the option to four vendor print services and shows an indefinite snackbar that a local
 * broadcast receiver dismisses; the receiver is registered in onResume and unregistered in
 * onPause. The tabs stay hidden until the login observer reports success; a failure shows a dialog
 * whose button closes the activity.
 */
package co.evmetec.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import co.evmetec.sdk.ActivityHelper;
import co.evmetec.sdk.DayBounds;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.adapters.PrintOptionAdapter;
import co.evmetec.sdk.database.entity.PurchaseHistoryPrintOption;
import co.evmetec.sdk.fragment.PurchaseHistoryFragment;
import co.evmetec.sdk.poswrapper.pax.PaxPrintHistoryService;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPrintHistoryService;
import co.evmetec.sdk.poswrapper.topwise.PrintHistoryService;
import co.evmetec.sdk.poswrapper.urovo.UrovoPrintHistoryService;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.ui.hoponui.EvmetecAlertDialogBuilder;
import co.evmetec.sdk.viewmodel.KioskViewModel;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;

public class POSPurchaseHistoryActivity extends AppCompatActivity {
    private HistoryPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private View progressView;
    private Snackbar snackbar;
    private PrintOptionAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same early exit as the main screen: super.onCreate must still be called, and null avoids
        // restoring fragments into an activity that is closing.
        if (getRepository() == null) {
            super.onCreate(null);
            SdkLog.warn("POSPurchaseHistoryActivity", "getRepository() == null");
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history_pos);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The toolbar was just installed as the action bar, so getSupportActionBar returns it
        // here.
        actionBar.setDisplayHomeAsUpEnabled(true);

        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);

        // The two listeners keep pager and tabs in step in both directions: swiping selects the
        // tab, tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        progressView = findViewById(R.id.progress);
        // Created before observeFilterOptions because that observer fills this adapter.
        historyAdapter = new PrintOptionAdapter();
        observeFilterOptions();
        ActivityHelper.observeShouldLogin(this);
        // Progress stays visible and the tabs hidden until the first login result arrives.
        progressView.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.GONE);
        getRepository().getSettingsRepo().observeLoggedIn().observe(this, isSuccess -> {

            // Progress is hidden before the null check, so a null result leaves neither progress
            // nor tabs showing.
            progressView.setVisibility(View.GONE);
            if (isSuccess == null) {
                return;
            }

            if (isSuccess) {
                tabLayout.setVisibility(View.VISIBLE);
            } else {
                new EvmetecAlertDialogBuilder(this)
                        .setPositiveClickListener(v -> finish())
                        .setMessage(R.string.rksdk_pos_history_fail_fetch_history)
                        .show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_purchase_history, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_export) {
            showExportDialog();
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * A local broadcast on "co.evmetec.print.background" closes the indefinite print snackbar.
     */
    private final BroadcastReceiver printReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    };

    /**
     * Every option goes to all four vendor services regardless of the device, each under the same
     * "historyPrintOption" extra.
     */
    private void sendToPrintingServices(PurchaseHistoryPrintOption purchaseHistoryPrintOption) {
        SdkLog.info("POSPurchaseHistoryActivity", "sendToPrintingService");
        sendToTopwiseService(purchaseHistoryPrintOption);
        sendToSunmiService(purchaseHistoryPrintOption);
        sendToPaxService(purchaseHistoryPrintOption);
        sendToUrovoService(purchaseHistoryPrintOption);
    }

    private void sendToPaxService(PurchaseHistoryPrintOption purchaseHistoryPrintOption) {
        SdkLog.info("POSPurchaseHistoryActivity", "sendToPrintingServicePax");
        Intent intent = new Intent(this, PaxPrintHistoryService.class);
        intent.putExtra("historyPrintOption", purchaseHistoryPrintOption);
        startService(intent);
    }

    private void sendToSunmiService(PurchaseHistoryPrintOption purchaseHistoryPrintOption) {
        SdkLog.info("POSPurchaseHistoryActivity", "sendToPrintingServiceSunmi");
        Intent intent = new Intent(this, SunmiPrintHistoryService.class);
        intent.putExtra("historyPrintOption", purchaseHistoryPrintOption);
        startService(intent);
    }

    private void sendToTopwiseService(PurchaseHistoryPrintOption purchaseHistoryPrintOption) {
        SdkLog.info("POSPurchaseHistoryActivity", "sendToPrintingServiceTopwise");
        Intent intent = new Intent(this, PrintHistoryService.class);
        intent.putExtra("historyPrintOption", purchaseHistoryPrintOption);
        startService(intent);
    }

    private void sendToUrovoService(PurchaseHistoryPrintOption purchaseHistoryPrintOption) {
        SdkLog.info("POSPurchaseHistoryActivity", "sendToPrintingServiceUrovo");
        Intent intent = new Intent(this, UrovoPrintHistoryService.class);
        intent.putExtra("historyPrintOption", purchaseHistoryPrintOption);
        startService(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is a final field, so this check always passes; unregistering on pause pairs
        // with the registration in onResume.
        if (printReceiver != null) {
            LocalBroadcastManager.getInstance(
                    getBaseContext()).unregisterReceiver(printReceiver);
        }
        // While paused the receiver is unregistered and cannot dismiss the snackbar, so it is
        // dismissed here.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("co.evmetec.print.background");
        LocalBroadcastManager.getInstance(
                getBaseContext()).registerReceiver(printReceiver, filter);
    }

    private void showExportDialog() {
        // Only the title depends on print support; the listed options are the same.
        String title = getRepository().supportsPrinting() ?
                getString(R.string.rk_purchase_history_print_dialog_title) :
                getString(R.string.rk_purchase_history_email_dialog_title);

        new  androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setAdapter(historyAdapter, (dialog, which) -> {
                    // which is the tapped row, used as an index into the same adapter the dialog
                    // displays.
                    PurchaseHistoryPrintOption printOptions = (PurchaseHistoryPrintOption) historyAdapter.getItem(which);
                    SdkLog.debug("POSPurchaseHistoryActivity", "Click");
                    onHistoryOptionSelected(printOptions);
                })
                .show();
    }

    private void observeFilterOptions() {
        KioskViewModel viewModel = new ViewModelProvider(this).get(KioskViewModel.class);

        viewModel.getPrintOptions().observe(this, options -> {
            // The range entry is appended to each emitted list; its type "selecte_range" is the
            // value onHistoryOptionSelected matches to open the date picker.
            options.add(new PurchaseHistoryPrintOption(getString(R.string.rk_purchase_history_filter_range), "selecte_range"));
            historyAdapter.setPrintOptions(options);
        });
    }

    private void showDateRangePicker() {
        CalendarConstraints.Builder calendarConstraintsBuilder =
                new CalendarConstraints.Builder()
                        .setValidator(new CalendarConstraints.DateValidator() {
                            // A date is valid only if it is strictly before today at 23:59:59
                            // (milliseconds are left as they are). For example, today's midnight
                            // is accepted and tomorrow's midnight is rejected.
                            @Override
                            public boolean isValid(long date) {
                                // only dates up to the end of today can be picked
                                Calendar now = Calendar.getInstance();
                                now.set(Calendar.HOUR_OF_DAY, 23);
                                now.set(Calendar.MINUTE, 59);
                                now.set(Calendar.SECOND, 59);

                                return now.getTimeInMillis() > date;
                            }

                            @Override
                            public int describeContents() {
                                return 0;
                            }

                            @Override
                            public void writeToParcel(Parcel dest, int flags) {

                            }
                        });

        MaterialDatePicker<Pair<Long, Long>> picker =
                MaterialDatePicker.Builder.dateRangePicker()
                        .setCalendarConstraints(calendarConstraintsBuilder.build())
                        .build();

        picker.addOnPositiveButtonClickListener((selection) -> {
            // A range with either end missing is ignored without printing.
            if (selection.first == null || selection.second == null) {
                return;
            }

            // The picker's start and end values pass through DayBounds before they become the
            // bounds of a range option labelled with the filter-range text.
            long fixedStartTime = DayBounds.endOfPreviousDay(selection.first);
            long endTime = DayBounds.endOfDay(selection.second);

            PurchaseHistoryPrintOption printOptions =
                    new PurchaseHistoryPrintOption(getString(R.string.rk_purchase_history_filter_range), fixedStartTime, endTime);
            printHistory(printOptions);
        });

        picker.show(getSupportFragmentManager(), "dateRangePicker");
    }

    void printHistory(PurchaseHistoryPrintOption printOptions) {

        sendToPrintingServices(printOptions);
        // Anchored on progressView; the close action has an empty listener, since Snackbar
        // dismisses itself when its action is tapped.
        snackbar = Snackbar.make(progressView, R.string.rksdk_background_print, Snackbar.LENGTH_INDEFINITE);
        snackbar
                .setAction(R.string.rksdk_background_print_close, v -> {
                });
        snackbar.show();
    }

    void onHistoryOptionSelected(PurchaseHistoryPrintOption printOptions) {
        if ("selecte_range".equals(printOptions.type)) {
            showDateRangePicker();
        } else {
            printHistory(printOptions);
        }
    }

    DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    /**
     * Five pages, each built by PurchaseHistoryFragment.newInstance with its position 0 to 4.
     */
    public static class HistoryPagerAdapter extends FragmentPagerAdapter {

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PurchaseHistoryFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 5;
        }
    }

}

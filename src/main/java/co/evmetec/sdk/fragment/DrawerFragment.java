/*
 * Side drawer showing the user identifier, the app version and the kiosk POS name, with two
 * settings switches. On create, PosWrapperSetup builds Topwise, Pax and Sunmi wrappers and leaves
 * the other device hooks empty. Tapping the version text calls finishPrinting on the Topwise and
 * Sunmi wrappers. The version and kiosk name are filled in onActivityCreated, which relies on the
 * views holder created in onCreateView; onDestroyView clears that holder again.
 */
package co.evmetec.sdk.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import co.evmetec.sdk.DeviceHolderBase;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperBuilder;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperAbs;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperFactory;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.SdkRepository;
import co.evmetec.sdk.ui.common.HOCrashManager;
import co.evmetec.sdk.viewmodel.KioskViewModel;

import java.lang.ref.WeakReference;

public class DrawerFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private PosWrapperSetup posWrapperSetup;
    /**
     * Held weakly so this fragment does not keep the drawer layout alive on its own.
     */
    private WeakReference<DrawerLayout> drawerLayoutRef;
    private DrawerViews views;
    private String logTag = "DrawerFragment";

    @Override
    public void onClick(View v) {
        // Only the version text id reacts; any other view routed here is ignored.
        if(v.getId() == R.id.version){
            printTestReceipt();
        }
    }

    /**
     * Holds the three text views looked up once per inflated layout; it is dropped in
     * onDestroyView together with the view.
     */
    private static class DrawerViews {
        private final TextView phoneNumber;
        private final TextView version;
        private final TextView posName;

        DrawerViews(View view) {
            phoneNumber = view.findViewById(R.id.side_phone_number);
            version = view.findViewById(R.id.version);
            posName = view.findViewById(R.id.pos_name);
        }
    }


    public static DrawerFragment newInstance() {
        Bundle args = new Bundle();

        DrawerFragment fragment = new DrawerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void observeKiosk() {
        // The ViewModel is scoped to this fragment. Observing with the view lifecycle owner stops
        // updates when the view is destroyed, before views is nulled. A null kiosk leaves the
        // previous name in place.
        KioskViewModel kioskViewModel = new ViewModelProvider(this)
                .get(KioskViewModel.class);

        kioskViewModel.getKiosk().observe(getViewLifecycleOwner(), kiosk -> {
            if (kiosk != null) {
                views.posName.setText(kiosk.getPosName());
            }
        });
    }

    /**
     * Wrappers here are built with no mode or label. Only Topwise, Pax and Sunmi get one; the
     * remaining hooks are empty, so their fields are left as the base class sets them.
     */
    private class PosWrapperSetup extends DeviceHolderBase{
        @Override
        protected void setupTopwisePos() {
            BluePOSWrapperFactory bluePOSWrapperFactory = new BluePOSWrapperFactory();
            BluePOSWrapperAbs bluePOSWrapper = bluePOSWrapperFactory.build(getContext());

            // link to life cycle
            getLifecycle().addObserver(bluePOSWrapper);

            topwisePosWrapper = bluePOSWrapper;
        }

        @Override
        protected void setupPax(){
            PaxPOSWrapperBuilder paxPOSWrapperBuilder = new PaxPOSWrapperBuilder();
            PaxPOSWrapperAbs paxWrapper = paxPOSWrapperBuilder.build(getContext());

            // link to life cycle
            getLifecycle().addObserver(paxWrapper);

            paxPosWrapper = paxWrapper;
        }

        @Override
        protected void setupSunmi() {
            SunmiPOSWrapperBuilder sunmiPOSWrapperBuilder = new SunmiPOSWrapperBuilder();
            SunmiPOSWrapperAbs sunmiPOSWrapper = sunmiPOSWrapperBuilder.build(getContext());

            // link to life cycle
            getLifecycle().addObserver(sunmiPOSWrapper);

            sunmiPosWrapper = sunmiPOSWrapper;
        }

        @Override
        protected void setupZaldalio() {
        }

        @Override
        protected void setupNativeNfc() {
        }

        @Override
        protected void setupUrovo() {
        }

        @Override
        protected void setupUsbNfc() {
        }

        /**
         * Calls onFinished only on the Topwise and Sunmi wrappers; a built Pax wrapper is not
         * touched here.
         */
        public void finishPrinting(){
            if(topwisePosWrapper != null) {
                topwisePosWrapper.onFinished();
            }
            if(sunmiPosWrapper != null) {
                sunmiPosWrapper.onFinished();
            }

        }
    }

    public void setDrawerLayout(DrawerLayout drawerLayout){
        drawerLayoutRef = new WeakReference<>(drawerLayout);
    }

     DataRepository getRepository(){
        return SdkManager.getInstance().getDataRepository();
    }
     SdkRepository getSdkRepository(){
       return getRepository().getSettingsRepo();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SdkLog.verbose(logTag,"getPackageName:" + getContext().getPackageName());
        try {
            // A missing package entry is only printed, and the version text keeps whatever the
            // layout gave it.
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = pInfo.versionName;
            views.version.setText(getString(R.string.rk_side_menu_version_format, version));
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        // Runs after onCreateView, since observeKiosk needs the view lifecycle owner and the views
        // holder.
        observeKiosk();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // barCodeSwitch sets the verbose flag and studentRenewSwitch sets notifications enabled;
        // any other id is ignored.
        int id = buttonView.getId();
        if(id == R.id.barCodeSwitch){
            getSdkRepository().setVerbose(isChecked);
        }else if(id == R.id.studentRenewSwitch){
            getSdkRepository().setNotificationsEnabled(isChecked);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        posWrapperSetup = new PosWrapperSetup();
        posWrapperSetup.setupWrappers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rv = inflater.inflate(R.layout.horksdk_pos_kehilot_drawer, container, false);


        views = new DrawerViews(rv);
        views.version.setOnClickListener(this);

        try{
            // Any exception while reading the user identifier is printed and reported to the crash
            // manager, and the number text is left unchanged.
            views.phoneNumber.setText(getRepository().getUserIdentifier());
        }
        catch (Exception ex){
            ex.printStackTrace();
            HOCrashManager.getInstance().logException(ex);
        }

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.language_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return rv;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        posWrapperSetup = null;
    }

    private void printTestReceipt(){
        // posWrapperSetup exists only between onCreate and onDestroy, so a tap must arrive in that
        // window.
        posWrapperSetup.finishPrinting();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        views = null;
    }
}

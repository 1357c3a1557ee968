/*
 * Serves coupon, contract, agency and area data to the UI, mostly by passing through repository
 * LiveData. fetchUsableCoupons is the exception: it keeps one forever-observer on the repository's
 * coupon list, filters each emission by operator and positive value, and posts the result into a
 * shared field. Only one such observer exists at a time; it is replaced on each call and removed
 * in onCleared.
 */
package co.evmetec.sdk.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.database.entity.PredefinedContract;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.network.v1.AcademyInfo;
import co.evmetec.sdk.network.v1.RavkavReformAreaV1;
import co.evmetec.sdk.network.v1.models.CouponV1;
import co.evmetec.sdk.network.v1.models.PreOrderContractV1;
import co.evmetec.sdk.network.v1.responses.AgencyResponseBodyV1;
import co.evmetec.sdk.repo.CouponRepository;
import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.MultiCoupons;
import co.evmetec.sdk.repo.RavkavRepository;

import java.util.ArrayList;

public class CouponViewModel extends AndroidViewModel {

    private static final String tag = "b";
    /**
     * Shared by every fetchUsableCoupons call; its value comes from the observer registered by
     * the latest call.
     */
    public MutableLiveData<ArrayList<CouponV1>> coupons= new MutableLiveData<>();

    private Runnable removeCouponsObserver;

    public CouponViewModel(@NonNull Application application) {
        super(application);
    }

    private CouponRepository getCouponRepository(){
        return getRepository().getCouponRepository();
    }
    private DataRepository getRepository(){
        return SdkManager.getInstance().getDataRepository();
    }

    private RavkavRepository getAcademyRepository() {
        return getRepository().getPredefinedRepo();
    }

    /**
     * Each call replaces the previous observer with one holding its own operatorsIds, which posts
     * to the shared coupons field.
     */
    public LiveData<ArrayList<CouponV1>> fetchUsableCoupons(ArrayList<String> operatorsIds){

        SdkLog.info(tag, "fetchUsableCoupons");

        // Detaching the previous observer first keeps one forever-observer registered however
        // often this is called.
        if (removeCouponsObserver != null) {
            removeCouponsObserver.run();
            removeCouponsObserver = null;
        }
        // this observer is removed on the next call or when this ViewModel is cleared
        observeCoupons(getCouponRepository().fetchCoupons(), couponEntities -> {
            ArrayList<CouponV1> filteredCoupon = new ArrayList<>();
            if (couponEntities != null) {
                for (CouponV1 coupon :  couponEntities){
                    // Example: with operatorsIds ["7"], a coupon of operator 7 worth 5 is kept,
                    // one of operator 7 worth 0 is dropped, and one of operator 3 is dropped.
                    if(operatorsIds.contains(coupon.operatorId) && coupon.couponValue > 0){
                        filteredCoupon.add(coupon);
                    }

                }
                coupons.postValue(filteredCoupon);
            }else{
                // A null list from the repository becomes a null value, unlike an empty list,
                // which posts an empty list.
                coupons.postValue(null);
            }
        });
        return coupons;
    }

    /**
     * observeForever is not tied to any lifecycle, so the matching removal is kept as a closure
     * holding this source and observer.
     */
    private <T> void observeCoupons(LiveData<T> source, Observer<T> observer) {
        source.observeForever(observer);
        removeCouponsObserver = () -> source.removeObserver(observer);
    }

    @Override
    protected void onCleared() {
        // Removes the forever-observer so the repository LiveData no longer holds this view model.
        if (removeCouponsObserver != null) {
            removeCouponsObserver.run();
            removeCouponsObserver = null;
        }
        super.onCleared();
    }


    public LiveData<RavkavReformAreaV1> fetchRavkavArea(int ravkavAreaId) {
        return getRepository().fetchReformAreas(ravkavAreaId);
    }

    public LiveData<AcademyInfo> fetchSelectedAcademy() {
        SdkLog.info(tag, "fetchSelectedAcademy");
        return getAcademyRepository().getStudentLive();
    }

    public LiveData<AgencyResponseBodyV1> fetchAgency(){
        return getRepository().getAgencies();
    }

    public LiveData<ArrayList<PreOrderContractV1>> fetchPreOrderContracts(){
        return getRepository().fetchPreorders();
    }
    public LiveData<MultiCoupons> fetchCouponsAndCodeCoupons() {
        SdkLog.info(tag, "fetchCouponsAndCodeCoupons:");
        return getCouponRepository().fetchCouponsAndCodeCoupons();
    }

    public LiveData<PredefinedContract> fetchContractEntity(int contractId) {
        return getRepository().getPredefinedContract(contractId);
    }

    public LiveData<ContractF> fetchContract(int contractId) {
        SdkLog.info(tag, "fetchContract:contractId " + contractId);
        return getRepository().getContract(contractId);
    }

    public LiveData<ContractF> fetchContractForWrite() {
        SdkLog.info(tag, "fetchContractForWrite");
        return getRepository().getTopupContract();
    }

}

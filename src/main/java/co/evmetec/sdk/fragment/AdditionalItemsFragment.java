/*
 * Offers a fixed list of two sale items, each a ChargeReceipt built from a string resource and an
 * amount of 5 or 10. Tapping a row stores that item as the current session in the settings
 * repository, then opens the credit-card checkout. The adapter is created once in onCreate and
 * survives view recreation. onCreateView attaches it to the new ListView, and onViewCreated
 * refills it, so the items are rebuilt every time the view is inflated.
 */
package co.evmetec.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.adapters.SaleItemAdapter;
import co.evmetec.sdk.repo.ChargeReceipt;
import co.evmetec.sdk.repo.DataRepository;

import java.util.ArrayList;

/**
 * Controller for screen with list of sale items.
 */
public class AdditionalItemsFragment extends Fragment {
    /**
     * Holder for the ListView; it is replaced on each inflation, so it only refers to the current
     * view.
     */
    private ItemListViews views;
    /**
     * Created in onCreate, before any view exists, so onCreateView can always bind it.
     */
    private SaleItemAdapter adapter;

    public static AdditionalItemsFragment newInstance() {

        Bundle args = new Bundle();
        AdditionalItemsFragment fragment = new AdditionalItemsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes the adapter a new list each time. getString needs the fragment attached, which holds
     * from onViewCreated.
     */
    private void loadItems() {
        ArrayList<ChargeReceipt> itemList = new ArrayList<>();
        itemList.add(new ChargeReceipt(getString(R.string.pos_additional_items_sale_select_item1_anonymous_ravkav), 5d));
        itemList.add(new ChargeReceipt(getString(R.string.pos_additional_items_sale_select_item2_regular_ravkav), 10d));

        adapter.setItems(itemList);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SaleItemAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.rksdk_pos_additional_items_sale_select_item, container, false);
        views = new ItemListViews(root);
        views.itemList.setAdapter(adapter);
        views.itemList.setOnItemClickListener(this::onItemClick);
        return root;
    }

    /**
     * The cast assumes the adapter returns ChargeReceipt items from loadItems. The session is
     * written before navigating, so checkout can read the chosen item.
     */
    private void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        ChargeReceipt newCharge
                = (ChargeReceipt) adapter.getItem(pos);
        DataRepository repository
                = getRepository();
        repository.getSettingsRepo().setCurrentSession(newCharge);

        FragmentNavigator navigator = new FragmentNavigator(getParentFragmentManager());
        navigator.showCheckoutWithCreditCard();
    }

    private DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadItems();
    }

    /**
     * Looks up the list view once per inflated root.
     */
    static class ItemListViews {
        ListView itemList;

        public ItemListViews(View root) {
            itemList = root.findViewById(R.id.item_list);
        }
    }
}

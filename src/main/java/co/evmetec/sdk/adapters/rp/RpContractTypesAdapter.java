/*
 * Lists contract types in an AdapterView, one row per entry of the list passed to
 * setContractTypes, which replaces the list and redraws. Row views are recycled through a holder
 * kept in the view's tag, and a type's group type can swap its shown name for a fixed label.
 */
package co.evmetec.sdk.adapters.rp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.evmetec.sdk.R;
import co.evmetec.sdk.network.v1.models.rp.RPContractType;

import java.util.List;

public class RpContractTypesAdapter extends BaseAdapter {

    private List<RPContractType> contractTypes;

    public void setContractTypes(List<RPContractType> contractTypes) {
        this.contractTypes = contractTypes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A list never set, or set to null, shows as an empty adapter instead of failing.
        if (contractTypes == null) {
            return 0;
        }
        return contractTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return contractTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the type's own id field, while hasStableIds still reports false.
        return contractTypes.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ContractTypeViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.rp_rk_contract_type_item, parent, false);
            viewHolder = new ContractTypeViewHolder(v);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ContractTypeViewHolder) convertView.getTag();
        }
        RPContractType contractType = contractTypes.get(position);
        // The plain name is written first and then overwritten for CONTRACT or BUDGET; a type
        // whose group type is BUDGET shows the budget string, while one with a null group type
        // keeps its own name.
        viewHolder.nameView.setText(contractType.name);
        RPContractType.RPContractGroupType groupType = contractType.groupType;
        if (groupType != null) {
            if (groupType == RPContractType.RPContractGroupType.CONTRACT) {
                viewHolder.nameView.setText(R.string.rksdk_rp_group_type_contract);
            } else if (groupType == RPContractType.RPContractGroupType.BUDGET) {
                viewHolder.nameView.setText(R.string.rksdk_rp_group_type_budget);
            }
        }
        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private static class ContractTypeViewHolder {
        private final TextView nameView;
        ContractTypeViewHolder(View view) {
            this.nameView = (TextView) view.findViewById(R.id.rp_contract_type_name);
        }
    }
}

/*
 * Binds a list of PolicyInfo records to ListView rows, one row per record showing its policy
 * number, its balance with a yuan suffix and its plate number. It keeps the caller's list by
 * reference, so the owner changes that list in place and then calls notifyDataSetChanged to
 * redraw. Rows are recycled through a view holder kept in each row's tag.
 */
package elsatra.com.autoinsurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import elsatra.com.autoinsurance.R;
import elsatra.com.autoinsurance.bean.PolicyInfo;

import java.util.List;

public class PolicyAdapter extends BaseAdapter {
    private Context mContext;
    private List<PolicyInfo> mData;

    public PolicyAdapter(Context context, List<PolicyInfo> mData) {
        mContext = context;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call rewrites all three texts, so a recycled row never keeps the previous record's
        // values.
        PolicyInfo policyInfo = mData.get(position);
        PolicyViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new PolicyViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.policy_item, null);
            viewHolder.itemPolicy = convertView.findViewById(R.id.item_policy);
            viewHolder.itemBalance = convertView.findViewById(R.id.balance);
            viewHolder.plateNumber = convertView.findViewById(R.id.plate_number);

            // The holder goes into the tag so the else branch can reuse the views already looked
            // up instead of searching the layout again.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PolicyViewHolder) convertView.getTag();
        }

        viewHolder.itemPolicy.setText("保单号:" + policyInfo.getPolicy());
        viewHolder.itemBalance.setText(policyInfo.getBalance() + "元");
        viewHolder.plateNumber.setText("车牌号:" + policyInfo.getPlateNumber());
        return convertView;
    }

    class PolicyViewHolder {
        TextView itemPolicy;
        TextView itemBalance;
        TextView plateNumber;
    }
}

/*
 * Serves a ListView one row per IncomeInfo in the list given to the constructor. The list is kept
 * by reference and read on every call, so getCount and getView follow later changes to it. getView
 * inflates detail_item only when no recycled row is offered, and keeps that row's three TextViews
 * in a holder set as the view's tag.
 */
package elsatra.com.autoinsurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import elsatra.com.autoinsurance.R;
import elsatra.com.autoinsurance.bean.IncomeInfo;

import java.util.List;

public class DetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<IncomeInfo> mData;

    public DetailAdapter(Context context, List<IncomeInfo> mData) {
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
        // The position doubles as the row id, so an id only stays with its item while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IncomeInfo incomeInfo = mData.get(position);
        DetailViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new DetailViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.detail_item, null);
            viewHolder.itemPolicy = convertView.findViewById(R.id.item_policy);
            viewHolder.itemDate = convertView.findViewById(R.id.date);
            viewHolder.itemIncome = convertView.findViewById(R.id.income_amt);

            // The holder must be tagged here, because the else branch casts a recycled row's tag
            // back to DetailViewHolder.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DetailViewHolder) convertView.getTag();
        }

        viewHolder.itemPolicy.setText(incomeInfo.getBalance());
        viewHolder.itemDate.setText(incomeInfo.getDate());
        viewHolder.itemIncome.setText(incomeInfo.getIncome_amt());
        return convertView;
    }

    class DetailViewHolder {
        TextView itemPolicy;
        TextView itemDate;
        TextView itemIncome;
    }
}

/*
 * Shows the same tag rows as the full device list, from the same adapter_list_device layout, but
 * as a plain picker with no options popup, no focus marking and no masking of bound tags.
 * onBindViewHolder fills header, divider, menu icon, tag icon, name and location from each bean. A
 * row tap goes through dispatchItemClick to the optional listener with the position, the live list
 * and the adapter. The select icon always stays hidden, and the menu icon only shows whether the
 * bean is shared.
 */
package device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.TimeUtils;

import cc.mytag.cityp.R;

import com.bumptech.glide.Glide;
import com.norvelio.citytag.db.DeviceListBean;

import java.util.List;

public final class SimpleDeviceListAdapter extends RecyclerView.Adapter<SimpleDeviceListAdapter.SimpleDeviceViewHolder> {

    /**
     * Receives the tapped position together with the adapter's own list and the adapter, so the
     * caller can read the bean or refresh the rows.
     */
    public interface SimpleOnItemClickListener {
        void onItemClick(
                int position,
                List<? extends DeviceListBean> items,
                SimpleDeviceListAdapter adapter
        );
    }
    /**
     * The caller's list, stored without a copy through the unchecked cast in the constructor.
     */
    public final List<DeviceListBean> items;
    public final Context context;
    public SimpleOnItemClickListener itemClickListener;


    public final void setItemClickListener(SimpleOnItemClickListener listener) {
        this.itemClickListener = listener;
    }
    /**
     * Unchecked cast of the wildcard list; adapter and caller keep working on one list.
     */
    public SimpleDeviceListAdapter(Context mContext, List<? extends DeviceListBean> items) {
        this.context = mContext;
        this.items = (List<DeviceListBean>) items;

    }
    @Override
    public SimpleDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every viewType gets the same row layout, inflated unattached so RecyclerView can add it
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_device, parent, false);
        return new SimpleDeviceViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Does nothing when no listener is set, and the view argument is not read. Unlike the full
     * device list, no focus flag changes here.
     */
    public static final void dispatchItemClick(SimpleDeviceListAdapter adapter, int position, View it) {
        SimpleOnItemClickListener listener = adapter.itemClickListener;
        if (listener != null) {
            listener.onItemClick(position, adapter.items, adapter);
        }
    }
    @Override
    public void onBindViewHolder(SimpleDeviceViewHolder holder, int position) {
        DeviceListBean item = items.get(position);
        // Only the first bean of a group shows its group header; hiding it on other rows clears a
        // header left by a recycled row.
        if (item.isFirst()) {
            holder.getHeadLayout().setVisibility(View.VISIBLE);
            holder.getHeadText().setText(item.getGroupName());
        } else {
            holder.getHeadLayout().setVisibility(View.GONE);
        }

        View divider = holder.getDivider();
        // No divider above the first row; every later row shows one.
        if (position == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        // Shared beans (isShare 2) get the shared menu image and all others the plain one; focus
        // is never reflected here.
        if (item.getIsShare() == 2) {
            holder.getMenuIcon().setImageResource(R.mipmap.tag_share_mnue);
        } else {
            holder.getMenuIcon().setImageResource(R.mipmap.tag_mune);
        }

        // Types -1 to -3 use bundled icons. Other types load getTagIcon through Glide. A load
        // still running for the row's earlier item is cleared first, so it cannot land later.
        Glide.with(context).clear(holder.getTagIcon());
        switch (item.getType()) {
            case -1:
                holder.getTagIcon().setImageResource(R.mipmap.c1);
                break;
            case -2:
                holder.getTagIcon().setImageResource(R.mipmap.c2);
                break;
            case -3:
                holder.getTagIcon().setImageResource(R.mipmap.c3);
                break;
            default:
                Glide.with(context).load(item.getTagIcon()).into(holder.getTagIcon());
                break;
        }

        holder.getTagNameText().setText(item.getTagName());
        // Nearby beans show the nearby string and the time at bind; others show their stored
        // location name and time.
        if (item.isAround() == 1) {
            holder.getAddressText().setText(context.getString(R.string.nearby));
            holder.getTimeText().setText(TimeUtils.formatTime(System.currentTimeMillis()));
            holder.getAroundIcon().setVisibility(View.VISIBLE);
        } else {
            holder.getAddressText().setText(item.getLocationName());
            holder.getTimeText().setText(item.getLocationTime());
            holder.getAroundIcon().setVisibility(View.GONE);
        }

        // Always INVISIBLE, keeping its space while no row is ever marked as selected.
        holder.getSelectIcon().setVisibility(View.INVISIBLE);

        // The lambda captures the position the row was bound at, not the row's later place.
        holder.itemView.setOnClickListener(v ->
                dispatchItemClick(this, position, v)
        );
    }
    /**
     * Caches the row's child views once when it is created, so binding only uses stored
     * references.
     */
    public static final class SimpleDeviceViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout headLayout;
        public final TextView headText;
        public final ImageView tagIcon;
        public final ImageView selectIcon;
        public final ImageView menuIcon;
        public final TextView tagNameText;
        public final TextView addressText;
        public final TextView timeText;
        public final ImageView aroundIcon;
        public final LinearLayout loadingLayout;
        public final View divider;

        public SimpleDeviceViewHolder(View itemView) {
            super(itemView);
            this.headLayout = (RelativeLayout) itemView.findViewById(R.id.rl_head);
            this.divider = itemView.findViewById(R.id.div01);
            this.headText = (TextView) itemView.findViewById(R.id.tv_head);
            this.tagIcon = (ImageView) itemView.findViewById(R.id.iv_child);
            this.tagNameText = (TextView) itemView.findViewById(R.id.tv_tag_name);
            this.timeText = (TextView) itemView.findViewById(R.id.tv_tag_time);
            this.aroundIcon = (ImageView) itemView.findViewById(R.id.iv_around);
            this.addressText = (TextView) itemView.findViewById(R.id.tv_address);
            this.loadingLayout = (LinearLayout) itemView.findViewById(R.id.ll_load);
            this.selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
            this.menuIcon = (ImageView) itemView.findViewById(R.id.iv_menu);
        }

        public final RelativeLayout getHeadLayout() {
            return this.headLayout;
        }

        public final TextView getHeadText() {
            return this.headText;
        }

        public final ImageView getTagIcon() {
            return this.tagIcon;
        }

        public final TextView getTagNameText() {
            return this.tagNameText;
        }

        public final TextView getTimeText() {
            return this.timeText;
        }

        public final ImageView getAroundIcon() {
            return this.aroundIcon;
        }

        public final TextView getAddressText() {
            return this.addressText;
        }

        public final ImageView getSelectIcon() {
            return this.selectIcon;
        }

        public final ImageView getMenuIcon() {
            return this.menuIcon;
        }

        public final View getDivider() {
            return this.divider;
        }
    }

}

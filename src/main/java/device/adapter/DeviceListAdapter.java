/*
 * Shows the user's tags as RecyclerView rows from a shared list of DeviceListBean, with group
 * headers, a focus marker and an options dialog for each row. onBindViewHolder draws each row from
 * its bean and wires two clicks. A click on the whole row goes to dispatchItemClick, which makes
 * that bean the only focused one, redraws every row and then calls the item listener. A click on
 * the ll_load area goes to handleMenuClick, which opens the CommonDialog popup through showMenuAt
 * and showPopupMenu. The popup passes each choice to the DeviceItemEvents listener by position.
 */
package device.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.CommonDialog;
import app.util2.TimeUtils;

import cc.mytag.cityp.R;

import com.bumptech.glide.Glide;
import com.norvelio.citytag.db.DeviceListBean;

import java.util.List;

import listener.DeviceItemEvents;

/**
 * 设备列表适配器
 */
public final class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so changes made outside appear after a notify
     * call; setFocusedPosition also writes focus flags straight into these beans.
     */
    public final List<DeviceListBean> items;
    public final Context context;

    /**
     * The wildcard list is cast unchecked to List<DeviceListBean> and stored as is, so the adapter
     * and the caller work on one list.
     */
    public DeviceListAdapter(Context mContext, List<? extends DeviceListBean> items) {
        this.context = mContext;
        this.items = (List<DeviceListBean>) items;
    }


    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses adapter_list_device whatever the viewType, inflated with the parent's
        // layout params but not attached, because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_device, parent, false);
        return new DeviceViewHolder(view);
    }
    /**
     * Called after the focus change, with the clicked position, the adapter's live list and the
     * adapter, so the receiver can read or change beans and refresh.
     */
    public interface OnItemClickListener {
        void onItemClick(
                int position,
                List<? extends DeviceListBean> items,
                DeviceListAdapter adapter
        );
    }
    /**
     * Receives the popup's menu choices by position; while null, choosing an option only closes
     * the dialog.
     */
    public DeviceItemEvents menuListener;
    public OnItemClickListener itemClickListener;

    public final void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public final void setMenuListener(DeviceItemEvents listener) {
        this.menuListener = listener;
    }

    /**
     * Builds and shows the options dialog for the bean at posi, which must be a valid index. Title
     * and icon come from the bean, with the same type-to-icon mapping as the rows. Share and ble
     * rows are both hidden when isShare is 2 or binding is "1"; otherwise share is shown and ble
     * only when isAround is 1. For example isShare 1, binding "0", isAround 0 gives share visible
     * and ble gone.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public final void showPopupMenu(int posi) {

        CommonDialog popupwindow = CommonDialog.createAndShow(context, R.layout.popupwindow);
        // The back key and taps outside both close the dialog without calling any listener.
        popupwindow.setCancelable(true);
        popupwindow.setCanceledOnTouchOutside(true);

        popupwindow.setText(R.id.tv_title, items.get(posi).getTagName());
        boolean aroundFlag = items.get(posi).isAround() == 1;
        RelativeLayout rlBle = popupwindow.findView(R.id.rl_ble);
        ImageView ivTagIcon = popupwindow.findView(R.id.iv_tag_type);
        switch (items.get(posi).getType()) {
            case -1:
                ivTagIcon.setImageResource(R.mipmap.c1);
                break;
            case -2:
                ivTagIcon.setImageResource(R.mipmap.c2);
                break;
            case -3:
                ivTagIcon.setImageResource(R.mipmap.c3);
                break;
            default:
                Glide.with(context).load(items.get(posi).getTagIcon()).into(ivTagIcon);
                break;
        }
        final RelativeLayout rlShare = popupwindow.findView(R.id.rl_share_device);


        if (items.get(posi).getIsShare() == 2 || items.get(posi).getBinding().equals("1")) {
            rlBle.setVisibility(View.GONE);
            rlShare.setVisibility(View.GONE);
        } else {
            rlShare.setVisibility(View.VISIBLE);
            rlBle.setVisibility(aroundFlag ? View.VISIBLE : View.GONE);
        }

        // Every registered id first dismisses the dialog, then the row id and text id of one
        // option reach the same listener method. rl_remove and rl_updata are registered but have
        // no case, so tapping them only closes the dialog. posi is the index captured when the
        // menu was opened.
        popupwindow.setClickListener((dialog, view) -> {
                    popupwindow.dismiss();

                    switch (view.getId()) {
                        case R.id.rl_hide:
                        case R.id.tv_hide:
                            if (menuListener != null) {
                                menuListener.onHideClick(posi);
                            }
                            break;
                        case R.id.rl_rename:
                        case R.id.tv_rename:

                            if (menuListener != null) {
                                menuListener.onRenameClick(posi);
                            }
                            break;
                        case R.id.rl_about:
                            if (menuListener != null) {
                                menuListener.onAboutClick(posi);
                            }
                            break;
                        case R.id.rl_share_device:
                        case R.id.tv_share_device:
                            if (menuListener != null) {
                                menuListener.onShareClick(posi);
                            }
                            break;
                        case R.id.rl_ble:
                            if (menuListener != null) {
                                menuListener.onBleClick(posi);
                            }
                            break;
                    }
                }, R.id.rl_remove,
                R.id.rl_ble,
                R.id.rl_rename,
                R.id.tv_rename,
                R.id.rl_updata,
                R.id.rl_about,
                R.id.rl_share_device,
                R.id.tv_share_device,
                R.id.rl_hide,
                R.id.tv_hide
        );
    }

    /**
     * Opens the popup only when position is below the list size; a larger index does nothing
     * instead of throwing from items.get.
     */
    public final void showMenuAt(int position) {
        if (position < items.size()) {
            showPopupMenu(position);
        }
    }
    /**
     * Click handler for a row's menu area; the clicked view is not read, only the bound position.
     */
    public static final void handleMenuClick(DeviceListAdapter adapter, int position, View it) {
        adapter.showMenuAt(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Click handler for a whole row: marks position as the single focused bean and redraws all
     * rows first, then hands the position, live list and adapter to the listener if one is set.
     * The focus change happens even with no listener.
     */
    public static final void dispatchItemClick(DeviceListAdapter adapter, int position, View it) {
        adapter.setFocusedPosition(position);
        OnItemClickListener listener = adapter.itemClickListener;
        if (listener != null) {
            listener.onItemClick(position, adapter.items, adapter);
        }
    }
    /**
     * Static form of the dispatch in showPopupMenu's click listener: dismisses popup, then calls
     * the menuListener method matching the view's id for the hide, share, about, ble and rename
     * options. Any other id only dismisses, and a null menuListener makes every id just dismiss.
     */
    public static final void onPopupOptionClick(CommonDialog popup, DeviceListAdapter adapter, int posi, Dialog dialog, View view) {
        popup.dismiss();
        switch (view.getId()) {
            case R.id.tv_hide:
            case R.id.rl_hide:
                if (adapter.menuListener != null) {
                    adapter.menuListener.onHideClick(posi);
                }
                break;
            case R.id.rl_share_device:
            case R.id.tv_share_device:
                if (adapter.menuListener != null) {
                    adapter.menuListener.onShareClick(posi);
                }
                break;
            case R.id.rl_about:
                if (adapter.menuListener != null) {
                    adapter.menuListener.onAboutClick(posi);
                }
                break;
            case R.id.rl_ble:
                if (adapter.menuListener != null) {
                    adapter.menuListener.onBleClick(posi);
                }
                break;
            case R.id.tv_rename:
            case R.id.rl_rename:
                if (adapter.menuListener != null) {
                    adapter.menuListener.onRenameClick(posi);
                }
                break;
        }
    }
    /**
     * Sets focus true on the bean at position and false on every other, walking the list with a
     * running index. For position 2 in a four-item list, beans 0, 1 and 3 become false and bean 2
     * true; a position outside the list leaves none focused. notifyDataSetChanged then rebinds
     * every row so the select and menu icons follow the new flags.
     */
    public final void setFocusedPosition(int position) {
        int optIndex = 0;
        for (DeviceListBean item : items) {
            // index keeps the value before the increment, so the first bean compares as 0.
            int index = optIndex;
            optIndex++;
            item.setFocus(index == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        DeviceListBean item = items.get(position);
        // isFirst marks the first bean of a group, whose row shows the group name above it; hiding
        // the header on other rows also clears one left by a recycled row.
        if (item.isFirst()) {
            holder.getHeadLayout().setVisibility(View.VISIBLE);
            holder.getHeadText().setText(item.getGroupName());
        } else {
            holder.getHeadLayout().setVisibility(View.GONE);
        }

        View divider = holder.getDivider();
        // The top row has no divider above it; every later row shows one.
        if (position == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        // The menu icon is one of four images: shared (isShare 2) or not, each in a focused or
        // normal form.
        if (item.getIsShare() == 2) {
            if (item.isFocus()) {
                holder.getMenuIcon().setImageResource(R.mipmap.tag_share_menu_focus);
            } else {
                holder.getMenuIcon().setImageResource(R.mipmap.tag_share_mnue);
            }
        } else {
            if (item.isFocus()) {
                holder.getMenuIcon().setImageResource(R.mipmap.tag_menu_focus);
            } else {
                holder.getMenuIcon().setImageResource(R.mipmap.tag_mune);
            }
        }

        // A Glide load still running for the row's earlier item is cleared first, so it cannot land later.
        Glide.with(context).clear(holder.getTagIcon());
        // Types -1, -2 and -3 map to the bundled c1, c2 and c3 mipmaps; every other type is
        // fetched from getTagIcon with Glide.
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
        // A nearby bean (isAround 1) shows the nearby string, the current time formatted at bind
        // time and the around icon; others show their stored location name and time. The nearby
        // time only moves when the row is rebound.
        if (item.isAround() == 1) {
            holder.getAddressText().setText(context.getString(R.string.nearby));
            holder.getTimeText().setText(TimeUtils.formatTime(System.currentTimeMillis()));
            holder.getAroundIcon().setVisibility(View.VISIBLE);
        } else {
            holder.getAddressText().setText(item.getLocationName());
            holder.getTimeText().setText(item.getLocationTime());
            holder.getAroundIcon().setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether focused
        // or not.
        if (item.isFocus()) {
            holder.getSelectIcon().setVisibility(View.VISIBLE);
        } else {
            holder.getSelectIcon().setVisibility(View.INVISIBLE);
        }

        // Binding "1" greys the name and masks the address with asterisks, overwriting the address
        // set above, so this step has to stay after it. Other rows get the dark name color back,
        // which also resets a recycled greyed row.
        if (item.getBinding().equals("1")) {
            holder.getTagNameText().setTextColor(Color.parseColor("#999999"));
            holder.getAddressText().setText("******");
        } else {
            holder.getTagNameText().setTextColor(Color.parseColor("#020202"));
        }

        // Both click handlers capture the position this row was bound at: the row click selects
        // and reports, the ll_load click opens the menu.
        holder.itemView.setOnClickListener(v ->
                dispatchItemClick(this, position, v)
        );
        holder.getLoadingLayout().setOnClickListener(v ->
                handleMenuClick(this, position, v)
        );
    }

    /**
     * Looks up every child view once when the row is created, so binding only touches stored
     * references; all ids come from adapter_list_device.
     */
    public static final class DeviceViewHolder extends RecyclerView.ViewHolder {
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

        public DeviceViewHolder(View itemView) {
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

        public final LinearLayout getLoadingLayout() {
            return this.loadingLayout;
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

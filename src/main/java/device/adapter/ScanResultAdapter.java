/*
 * Lists scanned Bluetooth devices as rows with name, address and a signal icon, showing at most
 * the first three entries of the caller's list. Row styling depends only on list position, and a
 * tap reports the device at the row's current adapter position to an optional listener.
 */
package device.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.mytag.cityp.R;

import java.util.List;

import model.ScanDevice;

/**
 * 搜索到的蓝牙设备列表的适配器
 */
public class ScanResultAdapter extends RecyclerView.Adapter<ScanResultAdapter.ScanViewHolder> {

    /**
     * Held by reference; changes the caller makes appear after a notify call.
     */
    public List<ScanDevice> devices;
    public Context context;
    public interface OnScanItemClickListener {
        void onDeviceSelected(ScanDevice device);
    }
    public OnScanItemClickListener itemClickListener;
    /**
     * Created once per adapter and reused for every bind instead of per row.
     */
    public Typeface boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
    public Typeface normalTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);


    public ScanResultAdapter(Context context, List<ScanDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public ScanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_san_device, parent, false);
        return new ScanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScanViewHolder holder, int position) {
        //显示蓝牙名称与地址
        Log.d("onBindViewHolder", "scan:" + "position=" + position + ",rssi=" + devices.get(position).getRssi() + ",name=" + devices.get(position).getName());
        holder.nameText.setText(devices.get(position).getName());
        holder.addressText.setText(devices.get(position).getAddress());
        // Styling follows the position, not each device's rssi: row 0 is bold with ble_rssi_3, row
        // 1 uses ble_rssi_1 and later rows ble_rssi_2. Every branch sets both typefaces, so a
        // recycled row that was bold turns normal again.
        if(position == 0){
            holder.nameText.setTypeface(boldTypeface);
            holder.addressText.setTypeface(boldTypeface);
            holder.rssiIcon.setBackground(context.getDrawable(R.mipmap.ble_rssi_3));
        }else if(position == 1){
            holder.nameText.setTypeface(normalTypeface);
            holder.addressText.setTypeface(normalTypeface);
            holder.rssiIcon.setBackground(context.getDrawable(R.mipmap.ble_rssi_1));
        }else {
            holder.nameText.setTypeface(normalTypeface);
            holder.addressText.setTypeface(normalTypeface);
            holder.rssiIcon.setBackground(context.getDrawable(R.mipmap.ble_rssi_2));
        }

        holder.itemView.setOnClickListener(v -> handleItemClick(holder, v));
    }
    /**
     * Reads the position at click time through getAdapterPosition instead of the bound one, so the
     * device fetched matches the row's current place. With no listener the tap does nothing.
     */
    private void handleItemClick(ScanViewHolder holder, View view) {
        if (itemClickListener != null) {
            itemClickListener.onDeviceSelected(devices.get(holder.getAdapterPosition()));
        }
    }

    @Override
    public int getItemCount() {
        // Caps the shown rows at three: a list of five shows its first three, an empty list shows
        // none.
        if(devices.size()>3){
            return 3;
        }else {
            return devices.size();
        }
    }

    public void setItemClickListener(OnScanItemClickListener listener) {
        this.itemClickListener = listener;
    }

    // ViewHolder
    public static class ScanViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView addressText;
        public ImageView rssiIcon;

        public ScanViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_item_name);
            addressText = itemView.findViewById(R.id.tv_item_add);
            rssiIcon = itemView.findViewById(R.id.iv_item_rssi);
        }
    }
}

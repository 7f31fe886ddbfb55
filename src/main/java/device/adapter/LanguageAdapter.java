/*
 * Binds a fixed array of language names to rows inflated from adapter_lang. The icon shows only on
 * the row whose index equals selectedPosition. A tap hands the row's index to the listener; the
 * adapter never changes the selection itself, so the caller must call setSelectedPosition to move
 * the mark.
 */
package device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.mytag.cityp.R;

/**
 * The language list (LangActivity): one row a language, the selected one marked.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LangViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public Context context;
    public String[] langs;
    public int selectedPosition;
    public OnItemClickListener itemClickListener;

    public LanguageAdapter(Context context, String[] langs, int selected) {
        this.context = context;
        this.langs = langs;
        this.selectedPosition = selected;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Rebinds every row, so the old mark is hidden and the new one shown, e.g. moving from 2 to 5
     * updates both rows.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public LangViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_lang, parent, false);
        return new LangViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LangViewHolder holder, int position) {
        holder.nameText.setText(langs[position]);
        // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether marked
        // or not.
        holder.selectIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The position is the index captured when this row was bound.
                itemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return langs.length;
    }

    public static class LangViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final ImageView selectIcon;

        public LangViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
        }
    }
}

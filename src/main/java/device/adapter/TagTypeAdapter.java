/*
 * Binds tag types to rows inflated from adapter_tag_type. Each row shows a group header only when
 * its entry is flagged first, an icon set through DialogUtils.setTagIcon, and a name. A tap
 * reports the row's current adapter position to the listener, which is the only way a choice
 * leaves the adapter.
 */
package device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogUtils;

import cc.mytag.cityp.R;

import com.norvelio.citytag.bean.TagTypeBean;

import java.util.List;

/**
 * The tag types to choose from, grouped: a group's first entry carries its header.
 */
public class TagTypeAdapter extends RecyclerView.Adapter<TagTypeAdapter.TagTypeViewHolder> {

    public interface OnTagTypeSelectedListener {
        void onTagTypeSelected(int position);
    }

    public final Context context;
    public final List<TagTypeBean.DataBean> types;
    public OnTagTypeSelectedListener listener;

    public TagTypeAdapter(Context context, List<TagTypeBean.DataBean> types) {
        this.context = context;
        this.types = types;
    }

    public void setOnTagTypeSelectedListener(OnTagTypeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public TagTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tag_type, parent, false);
        return new TagTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TagTypeViewHolder holder, int position) {
        TagTypeBean.DataBean type = types.get(position);
        // getTagtype must hold an integer; Integer.parseInt throws NumberFormatException for text
        // such as "a1".
        int tagType = Integer.parseInt(type.getTagtype());
        // Recycled holders keep their old state, so visibility is set on every bind. GONE removes
        // the header's space from rows that are not first in their group.
        holder.headText.setVisibility(type.isFirst() ? View.VISIBLE : View.GONE);
        // The text is set even when the header is hidden, so a row that later becomes first shows
        // the right group.
        holder.headText.setText(type.getGroupname());
        DialogUtils.setTagIcon(context, tagType, type.getTagicon(), holder.typeIcon);
        // A negative type, e.g. -1, shows the custom_type string instead of the entry's own name.
        holder.nameText.setText(tagType < 0 ? context.getString(R.string.custom_type) : type.getTagname());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // Read when the tap happens, so it stays correct after items move. It can be
                // RecyclerView.NO_POSITION (-1) while the row is being removed.
                listener.onTagTypeSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public static class TagTypeViewHolder extends RecyclerView.ViewHolder {
        public final TextView headText;
        public final ImageView typeIcon;
        public final TextView nameText;

        public TagTypeViewHolder(View itemView) {
            super(itemView);
            headText = itemView.findViewById(R.id.tv_head);
            typeIcon = itemView.findViewById(R.id.iv_type);
            nameText = itemView.findViewById(R.id.tv_name);
        }
    }
}

/*
 * Draws a vertical timeline of sync steps, one row per Trace in the list. Each row shows the
 * step's text resource followed by a status word, with a text color and dot picked from the
 * Trace's state. The first row hides its top connecting line. The list is swapped whole through
 * setTraces, which refreshes every row.
 */
package device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.mytag.cityp.R;

import com.norvelio.citytag.bean.Trace;

import java.util.ArrayList;
import java.util.List;

public class TraceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list, but the constructor replaces it with the caller's list, held by
     * reference.
     */
    public List<Trace> traces = new ArrayList<>(1);
    public LayoutInflater inflater;
    public Context context;

    public TraceAdapter(Context context, List<Trace> traces) {
        this.context = context;
        // Built once from the constructor's context and reused for every row.
        inflater = LayoutInflater.from(context);
        this.traces = traces;
    }

    /**
     * Type 10 marks the first row and 11 every other; onBindViewHolder reads it, while
     * onCreateViewHolder builds the same holder for both.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 10;
        } else {
            return 11;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TraceViewHolder h = (TraceViewHolder) holder;
        // The first row hides its top line with INVISIBLE, keeping its space; later rows show it,
        // which also restores a recycled first row.
        if (getItemViewType(position) == 10) {
            h.getTopLine().setVisibility(View.INVISIBLE);
        } else if (getItemViewType(position) == 11) {
            h.getTopLine().setVisibility(View.VISIBLE);
        }
        h.bindTrace(traces.get(position));
    }

    @Override
    public int getItemCount() {
        return traces.size();
    }

    @Override
    public TraceViewHolder onCreateViewHolder(ViewGroup nParent, int viewType) {
        View view = inflater.inflate(R.layout.item_trace, nParent, false);
        return new TraceViewHolder(view);
    }

    /**
     * Inner rather than static, so bindTrace can reach the adapter's context for resources.
     */
    public class TraceViewHolder extends RecyclerView.ViewHolder {

        public TextView acceptStationText;
        public TextView topLine;
        public TextView dotView;

        public TraceViewHolder(View nItemView) {
            super(nItemView);
            acceptStationText = nItemView.findViewById(R.id.tvAcceptStation);
            topLine = nItemView.findViewById(R.id.tvTopLine);
            dotView = nItemView.findViewById(R.id.tvDot);

        }

        public TextView getTopLine() {
            return topLine;
        }

        /**
         * 数据渲染
         *
         * @param trace
         */
        public void bindTrace(Trace trace) {
            //描述
            String desc = context.getResources().getString(trace.getAcceptStation());
            // getAcceptStation is used as a string resource id, and the status word for the state
            // is appended after a space.
            String readyTxt = context.getResources().getString(R.string.sync_ready);
            String syncingTxt = context.getResources().getString(R.string.syncing);
            String successTxt = context.getResources().getString(R.string.sync_success);
            String failTxt = context.getResources().getString(R.string.sync_fail);
            //渲染
            switch (trace.getState()) {
                // States 1 to 4 each set text, color and dot; for state 2 the text is the step
                // string, a space, then the syncing string. Any other state changes nothing, so a
                // recycled row keeps what its last bind set.
                case 1:
                    desc += (" " + readyTxt);
                    acceptStationText.setText(desc);
                    // States 1 and 2 pass fixed color ints to setTextColor, while states 3 and 4
                    // read color resources.
                    acceptStationText.setTextColor(-5855578);
                    dotView.setBackgroundResource(R.drawable.timelline_dot_normal);
                    break;
                case 2:
                    desc += (" " + syncingTxt);
                    acceptStationText.setText(desc);
                    acceptStationText.setTextColor(-13482899);
                    dotView.setBackgroundResource(R.drawable.timelline_dot_normal);
                    break;
                case 3:
                    desc += (" " + successTxt);
                    acceptStationText.setText(desc);
                    acceptStationText.setTextColor(context.getResources().getColor(R.color.colorAccent1));
                    // Success uses the first-dot drawable and failure its own, while states 1 and
                    // 2 share the normal dot.
                    dotView.setBackgroundResource(R.drawable.timelline_dot_first);
                    break;
                case 4:
                    desc += (" " + failTxt);
                    acceptStationText.setText(desc);
                    acceptStationText.setTextColor(context.getResources().getColor(R.color.colorAccent4));
                    dotView.setBackgroundResource(R.drawable.timelline_dot_fail);
                    break;
            }
        }
    }

    /**
     * 设置item的数据内容
     *
     * @param traces
     */
    public void setTraces(List<Trace> traces) {
        // Replaces the reference without copying, then rebinds every row.
        this.traces = traces;
        notifyDataSetChanged();
    }
}

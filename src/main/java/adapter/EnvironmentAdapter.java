/*
 * Shows a list of Environment items in a RecyclerView, one row per environment with its name and a
 * radio button that marks the default. The default is held only as a name. Both submitList and
 * setDefault run markDefault, which rewrites each item's checked flag from that name before the
 * rows are drawn. DiffUtil treats rows with the same name as the same item and redraws a row when
 * its checked flag changes. Row clicks go to the listener set with setOnItemClickListener.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvatro.R;
import com.jalvatro.model.environment.Environment;

import java.util.List;

/**
 * Lists environments by name (item_environment), marks the default one and reports clicks.
 */
public class EnvironmentAdapter extends ListAdapter<Environment, EnvironmentAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Environment environment);
    }

    /**
     * The differ counts two environments with the same name as one item, and rebinds a row when
     * only its flag differs.
     */
    private static final DiffUtil.ItemCallback<Environment> DIFF = new DiffUtil.ItemCallback<Environment>() {
        @Override
        public boolean areItemsTheSame(@NonNull Environment oldItem, @NonNull Environment newItem) {
            return oldItem.getName().equals(newItem.getName());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Environment oldItem, @NonNull Environment newItem) {
            return oldItem.getName().equals(newItem.getName())
                    && oldItem.getIsChecked().equals(newItem.getIsChecked());
        }
    };

    private OnItemClickListener onItemClickListener;
    private String defaultName;

    public EnvironmentAdapter() {
        super(DIFF);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * markDefault rewrites the flags on the same objects the differ already holds, so the differ
     * finds no old-versus-new change; notifyDataSetChanged rebinds every row instead.
     */
    public void setDefault(Environment environment) {
        defaultName = environment.getName();
        markDefault(getCurrentList());
        notifyDataSetChanged();
    }

    @Override
    public void submitList(List<Environment> list) {
        // Flags are set before the list reaches the differ, so the first bind already shows the
        // default. Until a default is chosen, items keep the flags they came with.
        markDefault(list);
        super.submitList(list);
    }

    private void markDefault(List<Environment> list) {
        if (list == null || defaultName == null) {
            return;
        }
        for (Environment environment : list) {
            // Example: with default "QA" over items Prod and QA, Prod is set to false and QA to
            // true.
            environment.setIsChecked(defaultName.equals(environment.getName()));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_environment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Environment environment = getItem(position);
        holder.name.setText(environment.getName());
        // A null flag shows as unchecked.
        holder.marker.setChecked(Boolean.TRUE.equals(environment.getIsChecked()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(environment);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final RadioButton marker;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.environment_name);
            marker = itemView.findViewById(R.id.environment_default);
        }
    }
}

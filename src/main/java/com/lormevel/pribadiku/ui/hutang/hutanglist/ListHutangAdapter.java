/*
 * Renders the debts of one date section as numbered rows in `anggaran_listview_item`. Each row
 * shows the title, the nominal formatted as rupiah, a percentage, the raw nominal, and a progress
 * bar whose drawable depends on the percentage band. `bind` attaches click and long-click handlers
 * that pass the holder, the debt and its position to the `Listeners` given through `setListener`.
 * The list is held by reference, not copied.
 */
package com.lormevel.pribadiku.ui.hutang.hutanglist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.ui.hutang.others.HutangObjectHelper;

import java.util.ArrayList;

public class ListHutangAdapter extends RecyclerView.Adapter<ListHutangAdapter.VHHutang> {

    private Context context;
    /**
     * The empty initial list is replaced by the caller's list in the constructor.
     */
    private ArrayList<HutangObjectHelper> listHutang = new ArrayList<>();
    /**
     * Read when a row is bound and captured by that row's handlers, so it should be set before
     * rows are laid out; if it is null at bind time, a tap throws.
     */
    private Listeners listener;

    public ListHutangAdapter(Context context, ArrayList<HutangObjectHelper> listHutang) {
        this.context = context;
        this.listHutang = listHutang;
    }

    @Override
    public int getItemCount() {
        return listHutang.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull VHHutang holder, int position) {

        HutangObjectHelper hutang = listHutang.get(position);

        // Handlers are reattached on every bind, so a recycled holder always reports the debt and
        // position it currently shows.
        holder.bind(hutang, position, listener);

        // Numbering is 1-based: position 0 shows "1. ".
        String noData = (position + 1) + ". ";
        holder.nomerAnggaran.setText(noData);
        holder.kategoriAnggaran.setText(Helper.toTitle(hutang.getJudul()));
        holder.totalAnggaran.setText(CurrencyHelper.convertToRupiah(String.valueOf(hutang.getNominal())));
        // The second amount is always formatted from 0.
        holder.jumlahPengeluaran.setText(CurrencyHelper.convertToRupiah(String.valueOf(0)));

        // The numerator is the literal 0, so the result is 0, including when the nominal is 0 and
        // the division gives NaN, because casting NaN to int yields 0.
        float persen = (0 / (float) hutang.getNominal()) * 100;
        int persenInt = (int) persen;
        String persenStr = persenInt + "%";
        holder.persenAnggaran.setText(persenStr);

        holder.jumlahData.setText(String.valueOf(hutang.getNominal()));

        int progress = persenInt;
        // Bands: above 95 is red with the bar forced to 100; 71 to 95 is pink; 51 to 70 is yellow;
        // 31 to 50 is blue; 30 or less is green. For example, 60 gives yellow with progress 60.
        if (persenInt <= 95) {
            if (persenInt > 70) {
                holder.progressbarAnggaran.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_pink));
            } else if (persenInt > 50) {
                holder.progressbarAnggaran.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_yellow));
            } else if (persenInt > 30) {
                holder.progressbarAnggaran.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_blue));
            } else {
                holder.progressbarAnggaran.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_green));
            }
        } else {
            holder.progressbarAnggaran.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_red));
            progress = 100;
        }
        holder.progressbarAnggaran.setProgress(progress);
    }

    @NonNull
    @Override
    public VHHutang onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows reuse the layout and view ids of the budget list items.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.anggaran_listview_item, parent, false);
        return new VHHutang(view);
    }

    public void setListener(Listeners listener) {
        this.listener = listener;
    }

    public interface Listeners {
        void onCLickListener(VHHutang holder, HutangObjectHelper hutang, int pos);

        boolean onLongCLickListener(VHHutang holder, HutangObjectHelper hutang, int pos);
    }

    public static class VHHutang extends RecyclerView.ViewHolder {

        /**
         * The budget-style names match the ids of the reused `anggaran_listview_item` layout.
         */
        private TextView nomerAnggaran, kategoriAnggaran, persenAnggaran, totalAnggaran, jumlahPengeluaran, jumlahData;
        private ProgressBar progressbarAnggaran;

        public VHHutang(@NonNull View itemView) {
            super(itemView);
            nomerAnggaran = itemView.findViewById(R.id.text_no_anggaran);
            kategoriAnggaran = itemView.findViewById(R.id.kategori_anggaran_item);
            persenAnggaran = itemView.findViewById(R.id.persen_anggaran_item);
            totalAnggaran = itemView.findViewById(R.id.maksimum_anggaran_item);
            jumlahPengeluaran = itemView.findViewById(R.id.anggaran_masuk_anggaran_item);
            jumlahData = itemView.findViewById(R.id.jumlah_anggaran_masuk_anggaran_item);
            progressbarAnggaran = itemView.findViewById(R.id.progressbar_anggaran_item);
        }

        /**
         * `hutang`, `pos` and `listener` are captured when the row is bound and stay fixed until
         * it is bound again.
         */
        public void bind(HutangObjectHelper hutang, int pos, Listeners listener) {

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCLickListener(VHHutang.this, hutang, pos);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener's return value becomes the long-click result, so returning true
                    // consumes the press.
                    return listener.onLongCLickListener(VHHutang.this, hutang, pos);
                }
            });
        }
    }
}

/*
 * Renders each budget row of one section with its position number, title-cased category, planned
 * and spent amounts in rupiah, and entry count. It also shows a spent-to-planned percentage, and
 * that percentage picks the progress bar's colour and fill. Click and long-click on a row are
 * forwarded to a Listeners callback together with the row's data and position. setListener has to
 * be called before rows are bound, because bind captures whichever listener is set at that moment
 * into the view's handlers.
 */
package com.lormevel.pribadiku.ui.rencanaanggaran;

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

import java.util.ArrayList;

public class ListAnggaranAdapter extends RecyclerView.Adapter<ListAnggaranAdapter.VHAnggaran> {

    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list itself, so the adapter shows
     * whatever that list holds when it is next bound.
     */
    private ArrayList<AnggaranObjectHelper> listAnggaran = new ArrayList<>();
    private Listeners listener;

    public ListAnggaranAdapter(Context context, ArrayList<AnggaranObjectHelper> listAnggaran) {
        this.context = context;
        this.listAnggaran = listAnggaran;
    }

    @Override
    public int getItemCount() {
        return listAnggaran.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it identifies the same row only while no rows are added
        // or removed before it.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull VHAnggaran holder, int position) {
        AnggaranObjectHelper data = listAnggaran.get(position);
        // Handlers are re-registered on every bind, so the data and position they pass on always
        // match the row currently shown in this holder.
        holder.bind(data, position, listener);

        // Numbering starts at 1 within this section's list, so position 0 shows "1. ".
        String nomorUrut = (position + 1) + ". ";
        holder.nomerAnggaran.setText(nomorUrut);

        holder.kategoriAnggaran.setText(Helper.toTitle(data.getKategori()));
        holder.totalAnggaran.setText(CurrencyHelper.convertToRupiah(String.valueOf(data.getJumlahAnggaran())));
        holder.jumlahPengeluaran.setText(CurrencyHelper.convertToRupiah(String.valueOf(data.getTotalPengeluaran())));

        long jumlahAnggaran = data.getJumlahAnggaran();
        long totalPengeluaran = data.getTotalPengeluaran();
        // Float division is followed by truncation toward zero. For example, 750000 spent of
        // 1000000 gives 0.75 * 100 = 75, and 1200000 spent gives 120, so values above 100 can
        // reach the bar.
        int persen = (int) (((float) totalPengeluaran / (float) jumlahAnggaran) * 100);
        holder.persenAnggaran.setText(persen + "%");
        holder.jumlahData.setText(String.valueOf(data.getTotalData()));

        // Bands are checked from the highest down, so each percentage falls into exactly one band:
        // 96 and up is red, 71–95 pink, 51–70 yellow, 31–50 blue and 30 or less green. Only the
        // red band pins the bar at 100, so an overspend like 120 still shows a full bar.
        if (persen > 95) {
            holder.progressbarAnggaran.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_red));
            holder.progressbarAnggaran.setProgress(100);
        } else if (persen > 70) {
            holder.progressbarAnggaran.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_pink));
            holder.progressbarAnggaran.setProgress(persen);
        } else if (persen > 50) {
            holder.progressbarAnggaran.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_yellow));
            holder.progressbarAnggaran.setProgress(persen);
        } else if (persen > 30) {
            holder.progressbarAnggaran.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_blue));
            holder.progressbarAnggaran.setProgress(persen);
        } else {
            holder.progressbarAnggaran.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_green));
            holder.progressbarAnggaran.setProgress(persen);
        }
    }

    @NonNull
    @Override
    public VHAnggaran onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view is inflated without attaching it to parent, because RecyclerView attaches item
        // views itself.
        View view = inflater.inflate(R.layout.anggaran_listview_item, parent, false);
        return new VHAnggaran(view);
    }

    public void setListener(Listeners listener) {
        this.listener = listener;
    }

    /**
     * Row gesture callbacks. The boolean from onLongCLickListener goes back to the view and tells
     * it whether the long press was consumed.
     */
    public interface Listeners {
        void onCLickListener(VHAnggaran holder, AnggaranObjectHelper data, int position);

        boolean onLongCLickListener(VHAnggaran holder, AnggaranObjectHelper data, int position);
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets text,
     * drawables and progress.
     */
    public static class VHAnggaran extends RecyclerView.ViewHolder {
        private ProgressBar progressbarAnggaran;
        private TextView kategoriAnggaran, persenAnggaran, totalAnggaran, jumlahPengeluaran, nomerAnggaran, jumlahData;

        public VHAnggaran(@NonNull View itemView) {
            super(itemView);
            nomerAnggaran = itemView.findViewById(R.id.text_no_anggaran);
            kategoriAnggaran = itemView.findViewById(R.id.kategori_anggaran_item);
            persenAnggaran = itemView.findViewById(R.id.persen_anggaran_item);
            totalAnggaran = itemView.findViewById(R.id.maksimum_anggaran_item);
            jumlahPengeluaran = itemView.findViewById(R.id.anggaran_masuk_anggaran_item);
            jumlahData = itemView.findViewById(R.id.jumlah_anggaran_masuk_anggaran_item);
            progressbarAnggaran = itemView.findViewById(R.id.progressbar_anggaran_item);
        }

        public void bind(AnggaranObjectHelper data, int position, Listeners listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCLickListener(ListAnggaranAdapter.VHAnggaran.this, data, position);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener's return value decides whether the long press is consumed;
                    // returning false lets the view's normal click follow it.
                    return listener.onLongCLickListener(ListAnggaranAdapter.VHAnggaran.this, data, position);
                }
            });
        }
    }
}

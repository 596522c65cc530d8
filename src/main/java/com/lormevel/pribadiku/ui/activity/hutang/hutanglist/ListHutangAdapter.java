/*
 * Renders each debt record as a budget-style row showing a 1-based number, the title in title
 * case, the nominal in rupiah, an amount counted against it, a percentage and a coloured progress
 * bar. The list given to the constructor is used as is, and the context is used only to load the
 * progress drawables. Each row's click and long click go to the Listeners set through setListener.
 * The listener is captured when a row is bound, so setListener has to be called before rows are
 * bound for them to report to it.
 */
package com.lormevel.pribadiku.ui.activity.hutang.hutanglist;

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
import com.lormevel.pribadiku.ui.activity.hutang.others.HutangObjectHelper;

import java.util.ArrayList;

public class ListHutangAdapter extends RecyclerView.Adapter<ListHutangAdapter.VHHutang> {

    /**
     * Replaced by the constructor's list; rows read whatever that list holds at bind time.
     */
    private ArrayList<HutangObjectHelper> listHutang = new ArrayList<>();
    private Context context;
    private Listeners listener;

    @NonNull
    @Override
    public VHHutang onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.budget_plan_list_item, parent, false);
        return new VHHutang(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VHHutang vhHutang, int i) {
        HutangObjectHelper hutang = listHutang.get(i);

        // The handlers capture this record and position i at bind time, and they are re-registered
        // on every bind.
        vhHutang.bind(hutang, i, listener);

        //set number
        vhHutang.nomerAnggaran.setText((i + 1) + ". ");

        //set kategori
        vhHutang.kategoriAnggaran.setText(Helper.toTitle(hutang.getJudul()));

        //set total
        vhHutang.totalAnggaran.setText(CurrencyHelper.convertToRupiah(String.valueOf(hutang.getNominal())));

        //jumlah Hutang
        long jumlahHutang = 0;

        //set jumlah hutang
        vhHutang.jumlahPengeluaran.setText(CurrencyHelper.convertToRupiah(String.valueOf(jumlahHutang)));

        //set persen
        int persen = (int) (((float) jumlahHutang / hutang.getNominal()) * 100);
        vhHutang.persenAnggaran.setText(persen + "%");

        //set total data
        vhHutang.jumlahData.setText(String.valueOf(hutang.getNominal()));

        //set color by persen
        if (persen > 95) {
            vhHutang.progressbarAnggaran.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_red));
            vhHutang.progressbarAnggaran.setProgress(100);
        } else if (persen > 70) {
            vhHutang.progressbarAnggaran.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_pink));
            vhHutang.progressbarAnggaran.setProgress(persen);
        } else if (persen > 50) {
            vhHutang.progressbarAnggaran.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_yellow));
            vhHutang.progressbarAnggaran.setProgress(persen);
        } else if (persen > 30) {
            vhHutang.progressbarAnggaran.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_blue));
            vhHutang.progressbarAnggaran.setProgress(persen);
        } else {
            vhHutang.progressbarAnggaran.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_green));
            vhHutang.progressbarAnggaran.setProgress(persen);
        }

    }

    @Override
    public int getItemCount() {
        return listHutang.size();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so a record's id changes whenever rows shift.
        return position;
    }

    public ListHutangAdapter(Context context, ArrayList<HutangObjectHelper> listHutang) {
        this.context = context;
        this.listHutang = listHutang;
    }

    public void setListener(Listeners listener) {
        this.listener = listener;
    }

    /**
     * Looks up the row's text fields and progress bar once, when the holder is created, from the
     * ids in budget_plan_list_item.
     */
    public static class VHHutang extends RecyclerView.ViewHolder {
        private TextView nomerAnggaran, kategoriAnggaran, persenAnggaran, totalAnggaran, jumlahPengeluaran, jumlahData;
        private ProgressBar progressbarAnggaran;

        public VHHutang(@NonNull View itemView) {
            super(itemView);

            nomerAnggaran = itemView.findViewById(R.id.tv_number_budget_item);
            kategoriAnggaran = itemView.findViewById(R.id.tv_category_budget_item);
            persenAnggaran = itemView.findViewById(R.id.tv_percent_budget_item);
            totalAnggaran = itemView.findViewById(R.id.tv_maximum_budget_item);
            jumlahPengeluaran = itemView.findViewById(R.id.tv_outcome_budget_item);
            jumlahData = itemView.findViewById(R.id.tv_total_data_budget_item);
            progressbarAnggaran = itemView.findViewById(R.id.progressbar_budget_item);

        }

        public void bind(HutangObjectHelper hutangObjectHelper, int i, Listeners listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCLickListener(VHHutang.this, hutangObjectHelper, i);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The returned value tells the view whether the long click was consumed.
                    return listener.onLongCLickListener(VHHutang.this, hutangObjectHelper, i);
                }
            });
        }
    }

    /**
     * The long-click callback returns whether the event is consumed, and both callbacks get the
     * holder, the record and its position at bind time.
     */
    public interface Listeners {
        void onCLickListener(VHHutang holder, HutangObjectHelper hutangObjectHelper, int i);

        boolean onLongCLickListener(VHHutang holder, HutangObjectHelper hutangObjectHelper, int i);
    }
}

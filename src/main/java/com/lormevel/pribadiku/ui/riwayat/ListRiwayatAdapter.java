/*
 * Binds each history row of one section into the riwayat_list_item layout, choosing texts, colors
 * and an icon from the row's category. Rows with category "bulanan" show a month summary. Every
 * other category shows a dated entry whose header carries the entry time, and whose color and icon
 * follow the category and, for expenses, the payment kind. Because getItemViewType returns the
 * position, onCreateViewHolder receives the position and uses it to hide the divider of the last
 * row. Each bound row forwards its click to the listener given through setOnItemClickListener.
 */
package com.lormevel.pribadiku.ui.riwayat;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Utils;

import java.util.ArrayList;

public class ListRiwayatAdapter extends RecyclerView.Adapter<ListRiwayatAdapter.VHRiwayat> {

    /**
     * Kept by reference from the constructor; its size and contents are read on each count and
     * bind.
     */
    private ArrayList<RiwayatObjectHelper> listItems;
    /**
     * Passed to each row in onBindViewHolder; a row's click calls it directly.
     */
    private setOnItemClickListener listener;

    public interface setOnItemClickListener {
        /**
         * position is the index within this adapter's own list, not within the outer section list.
         */
        void onItemCLickListener(VHRiwayat holder, RiwayatObjectHelper objectHelper, int position);
    }

    public ListRiwayatAdapter(ArrayList<RiwayatObjectHelper> listItems) {
        this.listItems = listItems;
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // each row gets its own view type so onCreateViewHolder knows the position
        return position;
    }


    @Override
    public void onBindViewHolder(@NonNull VHRiwayat holder, int position) {
        final RiwayatObjectHelper helper = listItems.get(position);

        holder.bind(helper, position, listener);

        // Monthly summary rows: judul holds a yyyy-MM month, shown as short month name and year.
        // jenis carries the income total and nominal the expense total, as the summary dialog in
        // ListRiwayatSectionAdapter labels them.
        if (helper.getCategory().equalsIgnoreCase("bulanan")) {
            holder.header1.setText(DateTimeHelper.convertFormatDate(DateTimeHelper.convertStringToDate(helper.getJudul(),
                    "yyyy-MM"),
                    "MMM yyyy"));
            // header2 is emptied because monthly rows put their title in header1 only.
            holder.header2.setText("");

            holder.keterangan1Text.setText(helper.getTanggal());
            holder.keterangan2Text.setText(helper.getAsalKeperluan());

            holder.valueKeterangan1.setText(CurrencyHelper.convertToRupiah(helper.getJenis()));
        } else {
            // The icon is reset to full size because only the last branch below shrinks it to 80%.
            holder.iconDetails.setScaleX(1);
            holder.iconDetails.setScaleY(1);

            if (helper.getCategory().equalsIgnoreCase("pengeluaran")) {
                // The payment kind is logged through Utils.LoggingError for every expense row.
                Utils.LoggingError("JenisPembayaran", helper.getJenis());

                // Cash uses colorRed and a handshake icon, and transfer uses colorRed40 and a
                // debit card icon. Any other jenis leaves the header colors and icon as the layout
                // or an earlier bind set them.
                if (helper.getJenis().equalsIgnoreCase("tunai")) {
                    holder.header1.setTextColor(holder.header1.getContext().getResources().getColor(R.color.colorRed));
                    holder.header2.setTextColor(holder.header1.getContext().getResources().getColor(R.color.colorRed));

                    holder.iconDetails.setBackgroundResource(R.drawable.ic_handshake);
                } else if (helper.getJenis().equalsIgnoreCase("transfer")) {
                    holder.header1.setTextColor(holder.header1.getContext().getResources().getColor(R.color.colorRed40));
                    holder.header2.setTextColor(holder.header1.getContext().getResources().getColor(R.color.colorRed40));

                    holder.iconDetails.setBackgroundResource(R.drawable.ic_debit_card);
                }
            } else if (helper.getCategory().equalsIgnoreCase("dompet"))
            {
                holder.header1.setTextColor(holder.header1.getContext().getResources().getColor(R.color.colorPrimaryLight));
                holder.header2.setTextColor(holder.header1.getContext().getResources().getColor(R.color.colorPrimaryLight));

                holder.iconDetails.setBackgroundResource(R.drawable.ic_wallet_money);
            }
            else {
                // Any category other than bulanan, pengeluaran or dompet, for example pemasukan,
                // gets the income colors and a slightly smaller income icon.
                holder.header1.setTextColor(holder.header1.getContext().getResources().getColor(R.color.colorPrimaryDark));
                holder.header2.setTextColor(holder.header1.getContext().getResources().getColor(R.color.colorPrimaryDark));

                holder.iconDetails.setBackgroundResource(R.drawable.ic_income);
                holder.iconDetails.setScaleX(0.8f);
                holder.iconDetails.setScaleY(0.8f);
            }


            holder.header2.setText(helper.getJudul());

            // The label is built from the raw category string, so a pengeluaran row reads "Tanggal
            // pengeluaran".
            holder.keterangan1Text.setText("Tanggal " + helper.getCategory());
            // tanggal must be in yyyy-MM-dd form; it is shown as a two-digit day, short month name
            // and year.
            holder.valueKeterangan1.setText(DateTimeHelper.convertFormatDate(DateTimeHelper.convertStringToDate(helper.getTanggal(), "yyyy-MM-dd"), "dd MMM yyyy"));

            holder.keterangan2Text.setText(helper.getAsalKeperluan());

            CharSequence charSequence = DateUtils.getRelativeTimeSpanString(helper.getTanggalInput());

            String dateResultConvert = charSequence.toString();

            // tanggalInput is epoch milliseconds, rendered as short weekday, day, month, year and
            // 24-hour time; this is the text header1 shows.
            dateResultConvert = DateTimeHelper.convertMilisToDate(helper.getTanggalInput(),"EEE, dd MMM yyyy HH:mm");

            holder.header1.setText(dateResultConvert);
        }

        // This runs for every category: for dated entries nominal is the entry amount, and for
        // monthly rows it is the expense total.
        holder.valueKeterangan2.setText(CurrencyHelper.convertToRupiah(helper.getNominal()));
    }

    @NonNull
    @Override
    public VHRiwayat onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.riwayat_list_item, parent, false);
        VHRiwayat viewHolder = new VHRiwayat(view);


        // viewType is the position; the last row has no divider line
        if (listItems.size() == viewType + 1) {
            viewHolder.viewLine.setVisibility(View.GONE);
        } else {
            viewHolder.viewLine.setVisibility(View.VISIBLE);
        }

        return viewHolder;
    }

    /**
     * Holds the row's views, looked up once per inflated layout so that each bind only sets text,
     * color and icon.
     */
    public static class VHRiwayat extends RecyclerView.ViewHolder {

        private TextView header1,
                header2;

        private LinearLayout headerTitle;
        private TextView keterangan1Text;
        private TextView valueKeterangan1;
        private TextView keterangan2Text;
        private TextView valueKeterangan2;
        private ImageView iconDetails;
        private View viewLine;

        public VHRiwayat(@NonNull View itemView) {
            super(itemView);

            header2 = (TextView) itemView.findViewById(R.id.header2_riwayat_item);
            headerTitle = (LinearLayout) itemView.findViewById(R.id.header_title);
            iconDetails = (ImageView) itemView.findViewById(R.id.icon_detail_riwayat);
            valueKeterangan1 = (TextView) itemView.findViewById(R.id.value_keterangan1_riwayat_item);
            keterangan1Text = (TextView) itemView.findViewById(R.id.keterangan1_riwayat_item);
            keterangan2Text = (TextView) itemView.findViewById(R.id.keterangan2_riwayat_item);
            valueKeterangan2 = (TextView) itemView.findViewById(R.id.value_keterangan2_riwayat_item);
            header1 = (TextView) itemView.findViewById(R.id.header1_riwayat_item);

            viewLine = itemView.findViewById(R.id.v_line_riwayat_item);
        }

        /**
         * Replaces the row's click handler on every bind, so a tap reports the helper and position
         * of the latest bind.
         */
        public void bind(final RiwayatObjectHelper helper,
                         final int position,
                         final setOnItemClickListener clickListener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemCLickListener(VHRiwayat.this, helper, position);
                }
            });

        }
    }

    /**
     * Must be called before rows are tapped; ListRiwayatSectionAdapter calls it right after
     * creating each nested adapter.
     */
    public void setOnItemClickListener(setOnItemClickListener listener) {
        this.listener = listener;
    }
}

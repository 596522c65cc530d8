/*
 * Binds RekeningObjectHelper entries to listitem_saldo cards, each showing its balance formatted
 * as rupiah and its bank name. Each ViewHolder handles clicks and long clicks on its own item
 * view. It forwards both to the ItemClickListener set in onBindViewHolder, passing its position
 * and whether the press was long. Both kinds of press show a short Toast with that entry's bank
 * name and formatted balance.
 */
package com.lormevel.pribadiku.ui.mainactivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.model.RekeningObjectHelper;

import java.util.ArrayList;

public class RekeningListAdapter extends RecyclerView.Adapter<RekeningListAdapter.ViewHolder>
{
    private ArrayList<RekeningObjectHelper> listRekening;

    public RekeningListAdapter(ArrayList<RekeningObjectHelper> listdata)
    {
        // Keeps the caller's list itself; BalanceView and SaldoView clear and refill that same
        // list.
        this.listRekening = listdata;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem= layoutInflater.inflate(R.layout.listitem_saldo, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // tvSpecies shows the balance, with the long turned into text first (150000 becomes
        // "150000") before rupiah formatting.
        holder.tvSpecies.setText(CurrencyHelper.convertToRupiah(String.valueOf(listRekening.get(position).getJumlahSaldo())));
        holder.tvBankName.setText(listRekening.get(position).getNamaBank());

        // A new listener is set on every bind; its position parameter shadows the bound one, so
        // the Toast uses the position reported at click time.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {

                Toast.makeText(view.getContext(), listRekening.get(position).getNamaBank() + " "+ CurrencyHelper.convertToRupiah(String.valueOf(listRekening.get(position).getJumlahSaldo())), Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public int getItemCount() {
        return listRekening.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {


        TextView tvSpecies, tvBankName;
        public ImageView imgThumbnail;
        private ItemClickListener clickListener;

        public ViewHolder(View itemView) {
            super(itemView);

            this.tvBankName = (TextView) itemView.findViewById(R.id.bank_name_item);
            this.tvSpecies = (TextView) itemView.findViewById(R.id.tv_species);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {

            // Depends on setClickListener having been called in onBindViewHolder before the item
            // can be clicked.
            clickListener.onClick(view, getPosition(), false);

        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            // Returning true consumes the long press, so the plain onClick does not fire as well.
            return true;
        }
    }
    /**
     * One callback for both press kinds; isLongClick tells them apart.
     */
    public interface ItemClickListener {
        void onClick(View view, int position, boolean isLongClick);
    }
}
